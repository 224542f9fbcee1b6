package com.soltelix.base.api.model

import unnamed.JsonName

/**
 * The home event block: a title, its colour, a background (see MovieEventBgType) and its titles.
 */
data class MovieEventData(
    @field:JsonName(name = "is_show")
    val isShow: Boolean?,
    @field:JsonName(name = "title")
    val title: String?,
    @field:JsonName(name = "title_color")
    val titleColor: String?,
    @field:JsonName(name = "data")
    val data: List<DataMovie>?,
    @field:JsonName(name = "bg_type")
    val bgType: Int?,
    @field:JsonName(name = "bg_value")
    val bgValue: String?
)
