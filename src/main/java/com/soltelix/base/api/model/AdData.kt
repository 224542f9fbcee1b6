/*
 * Moshi models of the ad-network ids in the app config, one class per network; every id is
 * nullable, so a missing key reads as null rather than failing the parse.
 */
package com.soltelix.base.api.model

import com.squareup.moshi.Json

/**
 * Ad network ids from the app config. A network whose block is null is not set up.
 */
data class AdData(
    @field:Json(name = "admob_data")
    val admobData: AdmobData?,
    @field:Json(name = "mopub_data")
    val mopubData: MopubData?,
    @field:Json(name = "fan_data")
    val fanData: FanData?,
    @field:Json(name = "unity_data")
    val unityData: UnityData?,
    @field:Json(name = "tapjoy_data")
    val tapjoyData: TapjoyData?
)

/**
 * The AdMob app id plus one unit id per ad format; a null unit id means that format has no id.
 */
data class AdmobData(
    @field:Json(name = "app_id")
    val appId: String?,
    @field:Json(name = "banner_id")
    val bannerId: String?,
    @field:Json(name = "interstitial_id")
    val interstitialId: String?,
    @field:Json(name = "rewarded_id")
    val rewardedId: String?
)

/**
 * Unlike AdMob and Tapjoy, this block carries no app id, only unit ids.
 */
data class MopubData(
    @field:Json(name = "banner_id")
    val bannerId: String?,
    @field:Json(name = "interstitial_id")
    val interstitialId: String?,
    @field:Json(name = "rewarded_id")
    val rewardedId: String?
)

data class FanData(
    @field:Json(name = "banner_id")
    val bannerId: String?,
    @field:Json(name = "interstitial_id")
    val interstitialId: String?
)

/**
 * Tapjoy has two interstitial ids, read from interstitial_id1 and interstitial_id2.
 */
data class TapjoyData(
    @field:Json(name = "app_id")
    val appId: String?,
    @field:Json(name = "interstitial_id1")
    val interstitialId1: String?,
    @field:Json(name = "interstitial_id2")
    val interstitialId2: String?,
    @field:Json(name = "rewarded_id")
    val rewardedId: String?
)
