package com.soltelix.base.api.model

import com.squareup.moshi.Json

/**
 * Json sets the wire key, which can differ from the property name, as user_name does for
 * username.
 */
data class UserInfo(
    @field:Json(name = "user_id")
    val userId: Int?,
    @field:Json(name = "user_name")
    val username: String?,
    @field:Json(name = "coins")
    val coins: Int?,
    @field:Json(name = "avatar_url")
    val avatarUrl: String?,
    @field:Json(name = "avatar_frame_url")
    val avatarFrameUrl: String?,
    @field:Json(name = "verified")
    val verified: Int?
)
