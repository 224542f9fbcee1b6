package com.soltelix.base.api.model

import unnamed.JsonName

/**
 * Coin prices and bonuses. Each caller has its own default for a missing value.
 */
data class CoinConfigData(
    @field:JsonName(name = "change_name")
    val changeName: Int?,
    @field:JsonName(name = "video_bonus")
    val videoBonus: Int?,
    @field:JsonName(name = "super_video_bonus")
    val superVideoBonus: Int?
)
