package com.soltelix.base.api.model

import unnamed.JsonName

data class ReportCommentRequest(
    @field:JsonName(name = "user_id")
    val userId: Int
)
