/*
 * Moshi model of one avatar: its id and image URL.
 */
package com.soltelix.base.api.model

import com.squareup.moshi.Json

data class AvatarData(
    @field:Json(name = "id")
    val id: Int?,
    @field:Json(name = "url")
    val url: String?
)
