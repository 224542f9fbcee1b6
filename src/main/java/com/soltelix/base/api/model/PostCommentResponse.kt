package com.soltelix.base.api.model

import com.squareup.moshi.Json

/**
 * The comment as the server stored it.
 */
data class PostCommentResponse(
    @field:Json(name = "data")
    val data: CommentData?
)
