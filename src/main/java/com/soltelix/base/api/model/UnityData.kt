/*
 * Holds six nullable ID strings that Moshi reads from snake_case JSON keys, such as game_id into
 * gameId.
 */
package com.soltelix.base.api.model

import com.squareup.moshi.Json

data class UnityData(
    @field:Json(name = "game_id")
    val gameId: String?,
    @field:Json(name = "banner_id")
    val bannerId: String?,
    @field:Json(name = "interstitial_id1")
    val interstitialId1: String?,
    @field:Json(name = "interstitial_id2")
    val interstitialId2: String?,
    @field:Json(name = "interstitial_id3")
    val interstitialId3: String?,
    @field:Json(name = "rewarded_id")
    val rewardedId: String?
)
