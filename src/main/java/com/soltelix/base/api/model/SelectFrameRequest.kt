package com.soltelix.base.api.model

import com.squareup.moshi.Json

/**
 * Carries no user id: the server takes the user from the client's user-id header.
 */
data class SelectFrameRequest(
    @field:Json(name = "frame_id")
    val frameId: Int
)
