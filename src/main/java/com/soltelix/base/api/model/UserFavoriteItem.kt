package com.soltelix.base.api.model

import unnamed.w56

/**
 * Unlike UserFavorite, both fields here are non-null and must always be supplied.
 */
data class UserFavoriteItem(
    @field:w56(name = "movie_id")
    val movieId: Int,

    @field:w56(name = "is_favorite")
    val isFavorite: Boolean
)
