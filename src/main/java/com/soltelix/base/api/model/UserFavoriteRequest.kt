/*
 * Wraps a non-null list of UserFavoriteItem objects under the JSON key data.
 */
package com.soltelix.base.api.model

import com.squareup.moshi.Json

data class UserFavoriteRequest(
    @field:Json(name = "data")
    val data: List<UserFavoriteItem>
)
