package com.soltelix.base.api.model

import unnamed.w56

/**
 * Every id is nullable; the three interstitial ids are separate fields, not a list, so each needs
 * its own check.
 */
data class UnityData(
    @field:w56(name = "game_id")
    val gameId: String?,
    @field:w56(name = "banner_id")
    val bannerId: String?,
    @field:w56(name = "interstitial_id1")
    val interstitialId1: String?,
    @field:w56(name = "interstitial_id2")
    val interstitialId2: String?,
    @field:w56(name = "interstitial_id3")
    val interstitialId3: String?,
    @field:w56(name = "rewarded_id")
    val rewardedId: String?
)
