/*
 * Request body with account name and password, both required.
 */
package com.soltelix.base.api.model

import com.squareup.moshi.Json

data class LoginRequest(
    @field:Json(name = "account_name")
    val accountName: String,
    @field:Json(name = "password")
    val password: String
)
