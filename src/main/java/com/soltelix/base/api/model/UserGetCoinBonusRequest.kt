package com.soltelix.base.api.model

import unnamed.w56

/**
 * Both values are required; no range check is applied to coinBonus here.
 */
data class UserGetCoinBonusRequest(
    @field:w56(name = "user_id")
    val userId: Int,

    @field:w56(name = "coin_bonus")
    val coinBonus: Int
)
