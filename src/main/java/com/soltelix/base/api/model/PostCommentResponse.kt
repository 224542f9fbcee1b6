package com.soltelix.base.api.model

import unnamed.JsonName

/**
 * The comment as the server stored it.
 */
data class PostCommentResponse(
    @field:JsonName(name = "data")
    val data: CommentData?
)
