package com.soltelix.base.api.model

import unnamed.JsonName

data class CommentRequest(
    @field:JsonName(name = "user_id")
    val userId: Int,
    @field:JsonName(name = "user_name")
    val userName: String,
    @field:JsonName(name = "avatar_url")
    val avatarUrl: String?,
    @field:JsonName(name = "avatar_frame_url")
    val avatarFrameUrl: String?,
    @field:JsonName(name = "content")
    val content: String
)
