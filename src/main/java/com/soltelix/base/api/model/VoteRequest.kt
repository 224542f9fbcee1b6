/*
 * Carries an integer point together with a device identifier keyed device_id.
 */
package com.soltelix.base.api.model

import com.squareup.moshi.Json

data class VoteRequest(
    @field:Json(name = "point") val point: Int,
    @field:Json(name = "device_id") val deviceId: String
)
