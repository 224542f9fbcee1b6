package com.soltelix.base.api.model

import unnamed.JsonName

data class SuccessResponse(
    @field:JsonName(name = "success")
    val success: Boolean?
)
