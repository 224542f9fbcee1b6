package com.soltelix.base.api.model

import unnamed.JsonName

/**
 * Carries no user id: the server takes the user from the client's user-id header.
 */
data class SelectFrameRequest(
    @field:JsonName(name = "frame_id")
    val frameId: Int
)
