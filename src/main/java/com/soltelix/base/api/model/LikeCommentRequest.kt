package com.soltelix.base.api.model

import unnamed.JsonName

data class LikeCommentRequest(
    @field:JsonName(name = "user_id")
    val userId: Int,
    @field:JsonName(name = "movie_id")
    val movieId: Int,
    @field:JsonName(name = "is_like")
    val isLike: Boolean
)
