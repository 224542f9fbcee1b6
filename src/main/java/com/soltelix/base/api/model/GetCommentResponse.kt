package com.soltelix.base.api.model

import unnamed.JsonName

/**
 * One page of a title's comments, newest first.
 */
data class GetCommentResponse(
    @field:JsonName(name = "data")
    val data: List<CommentData>?,
    @field:JsonName(name = "current_page")
    val currentPage: Int?,
    @field:JsonName(name = "total_items")
    val totalItems: Int?
)
