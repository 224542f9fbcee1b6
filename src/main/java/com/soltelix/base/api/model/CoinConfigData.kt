package com.soltelix.base.api.model

import com.squareup.moshi.Json

/**
 * Coin prices and bonuses. Each caller has its own default for a missing value.
 */
data class CoinConfigData(
    @field:Json(name = "change_name")
    val changeName: Int?,
    @field:Json(name = "video_bonus")
    val videoBonus: Int?,
    @field:Json(name = "super_video_bonus")
    val superVideoBonus: Int?
)
