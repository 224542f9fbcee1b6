/*
 * Wraps a list of UserHistoryItem entries under the single JSON key data.
 */
package com.soltelix.base.api.model

import com.squareup.moshi.Json

data class UserHistoryRequest(
    @field:Json(name = "data")
    val data: List<UserHistoryItem>
)
