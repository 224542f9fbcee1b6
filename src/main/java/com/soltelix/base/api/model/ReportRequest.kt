package com.soltelix.base.api.model

import com.squareup.moshi.Json

/**
 * A problem report on a title.
 */
data class ReportRequest(
    @field:Json(name = "device_id")
    val deviceId: String,
    @field:Json(name = "content")
    val content: String
)
