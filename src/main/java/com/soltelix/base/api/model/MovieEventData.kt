package com.soltelix.base.api.model

import com.squareup.moshi.Json

/**
 * The home event block: a title, its colour, a background (see MovieEventBgType) and its titles.
 */
data class MovieEventData(
    @field:Json(name = "is_show")
    val isShow: Boolean?,
    @field:Json(name = "title")
    val title: String?,
    @field:Json(name = "title_color")
    val titleColor: String?,
    @field:Json(name = "data")
    val data: List<DataMovie>?,
    @field:Json(name = "bg_type")
    val bgType: Int?,
    @field:Json(name = "bg_value")
    val bgValue: String?
)
