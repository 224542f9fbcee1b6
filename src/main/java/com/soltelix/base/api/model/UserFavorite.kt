package com.soltelix.base.api.model

import unnamed.w56

/**
 * Every field is nullable, including movieId and rate. The property releaseYear is tagged
 * "year_released", so renaming one leaves the other unchanged.
 */
data class UserFavorite(
    @field:w56(name = "movie_id")
    val movieId: Int?,
    @field:w56(name = "movie_name")
    val movieName: String?,
    @field:w56(name = "sub_type")
    val subType: String?,
    @field:w56(name = "movie_type")
    val movieType: String?,
    @field:w56(name = "thumbnail")
    val thumbnail: String?,
    @field:w56(name = "year_released")
    val releaseYear: Int?,
    @field:w56(name = "rate")
    val rate: Float?,
)
