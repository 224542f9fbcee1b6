/*
 * Every property is nullable, and Moshi maps snake_case keys such as movie_id and sub_type onto
 * camelCase names.
 */
package com.soltelix.base.api.model

import com.squareup.moshi.Json

data class UserFavorite(
    @field:Json(name = "movie_id")
    val movieId: Int?,
    @field:Json(name = "movie_name")
    val movieName: String?,
    @field:Json(name = "sub_type")
    val subType: String?,
    @field:Json(name = "movie_type")
    val movieType: String?,
    @field:Json(name = "thumbnail")
    val thumbnail: String?,
    @field:Json(name = "year_released")
    val releaseYear: Int?,
    @field:Json(name = "rate")
    val rate: Float?,
)
