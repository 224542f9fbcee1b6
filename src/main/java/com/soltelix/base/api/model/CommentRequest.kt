/*
 * Request body for posting a comment; user id, name and content are required, while the avatar and
 * frame URLs may be null.
 */
package com.soltelix.base.api.model

import com.squareup.moshi.Json

data class CommentRequest(
    @field:Json(name = "user_id")
    val userId: Int,
    @field:Json(name = "user_name")
    val userName: String,
    @field:Json(name = "avatar_url")
    val avatarUrl: String?,
    @field:Json(name = "avatar_frame_url")
    val avatarFrameUrl: String?,
    @field:Json(name = "content")
    val content: String
)
