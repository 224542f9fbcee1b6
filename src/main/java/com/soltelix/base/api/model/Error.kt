package com.soltelix.base.api.model

import unnamed.JsonName

/**
 * A failed call. errorCode is the server's code (503 maintenance, 526 forced update), or the HTTP
 * status; it is null for a failure with no response.
 */
data class Error(
    @field:JsonName(name = "error_code")
    val errorCode: Int? = null,
    @field:JsonName(name = "message")
    val message: String? = null,
    @field:JsonName(name = "update_url")
    val updateUrl: String? = null,
    @field:JsonName(name = "is_update_in_app")
    val isUpdateInApp: Boolean? = null
)
