/*
 * Request body naming only the user who reports a comment.
 */
package com.soltelix.base.api.model

import com.squareup.moshi.Json

data class ReportCommentRequest(
    @field:Json(name = "user_id")
    val userId: Int
)
