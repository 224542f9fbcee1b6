package com.soltelix.base.api.model

import unnamed.w56

/**
 * The list must be non-null but may be empty; duplicate movieIds are not prevented.
 */
data class UserFavoriteRequest(
    @field:w56(name = "data")
    val data: List<UserFavoriteItem>
)
