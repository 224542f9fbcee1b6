package com.soltelix.base.api.model

import unnamed.JsonName

/**
 * A problem report on a title.
 */
data class ReportRequest(
    @field:JsonName(name = "device_id")
    val deviceId: String,
    @field:JsonName(name = "content")
    val content: String
)
