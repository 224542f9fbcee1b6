/*
 * Pairs a non-null movie_id with a non-null is_favorite flag for JSON.
 */
package com.soltelix.base.api.model

import com.squareup.moshi.Json

data class UserFavoriteItem(
    @field:Json(name = "movie_id")
    val movieId: Int,

    @field:Json(name = "is_favorite")
    val isFavorite: Boolean
)
