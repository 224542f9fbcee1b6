package com.soltelix.base.api.model

import unnamed.JsonName

/**
 * The items go under the single key data, never as a bare array.
 */
data class UserHistoryRequest(
    @field:JsonName(name = "data")
    val data: List<UserHistoryItem>
)
