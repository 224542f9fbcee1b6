package com.soltelix.base.api.model

import unnamed.JsonName

/**
 * JsonName sets the wire key, which can differ from the property name, as user_name does for
 * username.
 */
data class UserInfo(
    @field:JsonName(name = "user_id")
    val userId: Int?,
    @field:JsonName(name = "user_name")
    val username: String?,
    @field:JsonName(name = "coins")
    val coins: Int?,
    @field:JsonName(name = "avatar_url")
    val avatarUrl: String?,
    @field:JsonName(name = "avatar_frame_url")
    val avatarFrameUrl: String?,
    @field:JsonName(name = "verified")
    val verified: Int?
)
