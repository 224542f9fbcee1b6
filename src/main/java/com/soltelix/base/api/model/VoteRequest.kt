package com.soltelix.base.api.model

import unnamed.JsonName

/**
 * Both fields are non-null, so every vote carries a point and a device_id.
 */
data class VoteRequest(
    @field:JsonName(name = "point") val point: Int,
    @field:JsonName(name = "device_id") val deviceId: String
)
