package com.soltelix.base.api.model

import com.squareup.moshi.Json

/**
 * One page of a title's comments, newest first.
 */
data class GetCommentResponse(
    @field:Json(name = "data")
    val data: List<CommentData>?,
    @field:Json(name = "current_page")
    val currentPage: Int?,
    @field:Json(name = "total_items")
    val totalItems: Int?
)
