package com.soltelix.base.api.model

import com.squareup.moshi.Json

/**
 * An avatar frame in the shop. isUsing changes when the user selects another frame.
 */
data class FrameData(
    @field:Json(name = "id")
    val id: Int?,
    @field:Json(name = "name")
    val name: String?,
    @field:Json(name = "url")
    val url: String?,
    @field:Json(name = "price")
    val price: Int?,
    @field:Json(name = "is_bought")
    val isBought: Boolean?,
    @field:Json(name = "is_using")
    var isUsing: Boolean?
)
