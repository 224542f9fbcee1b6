package com.soltelix.base.api.model

import unnamed.JsonName

/**
 * One title in a list (home rows, search, suggestions, events, banners).
 */
data class DataMovie(
    @field:JsonName(name = "id")
    val id: Int?,
    @field:JsonName(name = "movie_name")
    val movieName: String?,
    @field:JsonName(name = "thumbnail")
    val thumbnail: String?,
    @field:JsonName(name = "sub_type")
    val subType: String?,
    @field:JsonName(name = "movie_type")
    val movieType: String?,
    @field:JsonName(name = "year_released")
    val yearReleased: Int?,
    @field:JsonName(name = "rate")
    val rate: Float?
)
