/*
 * Request body carrying the user, the title and whether the call likes or unlikes.
 */
package com.soltelix.base.api.model

import com.squareup.moshi.Json

data class LikeCommentRequest(
    @field:Json(name = "user_id")
    val userId: Int,
    @field:Json(name = "movie_id")
    val movieId: Int,
    @field:Json(name = "is_like")
    val isLike: Boolean
)
