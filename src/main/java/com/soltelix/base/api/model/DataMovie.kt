package com.soltelix.base.api.model

import com.squareup.moshi.Json

/**
 * One title in a list (home rows, search, suggestions, events, banners).
 */
data class DataMovie(
    @field:Json(name = "id")
    val id: Int?,
    @field:Json(name = "movie_name")
    val movieName: String?,
    @field:Json(name = "thumbnail")
    val thumbnail: String?,
    @field:Json(name = "sub_type")
    val subType: String?,
    @field:Json(name = "movie_type")
    val movieType: String?,
    @field:Json(name = "year_released")
    val yearReleased: Int?,
    @field:Json(name = "rate")
    val rate: Float?
)
