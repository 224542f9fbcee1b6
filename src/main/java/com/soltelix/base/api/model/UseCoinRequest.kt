package com.soltelix.base.api.model

import unnamed.w56

/**
 * Both values are required, but nothing here rejects zero or negative amounts.
 */
data class UseCoinRequest(
    @field:w56(name = "user_id")
    val userId: Int,

    @field:w56(name = "coin_use")
    val coinUse: Int
)
