/*
 * Request body choosing which avatar id the given user uses.
 */
package com.soltelix.base.api.model

import com.squareup.moshi.Json

data class SelectAvatarRequest(
    @field:Json(name = "user_id")
    val userId: Int,
    @field:Json(name = "avatar_id")
    val avatarId: Int
)
