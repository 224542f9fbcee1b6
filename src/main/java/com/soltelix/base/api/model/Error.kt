package com.soltelix.base.api.model

import com.squareup.moshi.Json

/**
 * A failed call. errorCode is the server's code (503 maintenance, 526 forced update), or the HTTP
 * status; it is null for a failure with no response.
 */
data class Error(
    @field:Json(name = "error_code")
    val errorCode: Int? = null,
    @field:Json(name = "message")
    val message: String? = null,
    @field:Json(name = "update_url")
    val updateUrl: String? = null,
    @field:Json(name = "is_update_in_app")
    val isUpdateInApp: Boolean? = null
)
