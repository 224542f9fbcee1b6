package com.soltelix.base.api.model

import unnamed.JsonName

data class LoginRequest(
    @field:JsonName(name = "account_name")
    val accountName: String,
    @field:JsonName(name = "password")
    val password: String
)
