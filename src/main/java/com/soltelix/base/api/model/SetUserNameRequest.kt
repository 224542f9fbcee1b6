package com.soltelix.base.api.model

import unnamed.JsonName

data class SetUserNameRequest(
    @field:JsonName(name = "user_id")
    val userId: Int,
    @field:JsonName(name = "user_name")
    val username: String
)
