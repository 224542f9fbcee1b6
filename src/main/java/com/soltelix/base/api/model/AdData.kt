package com.soltelix.base.api.model

import unnamed.JsonName

/**
 * Ad network ids from the app config. A network whose block is null is not set up.
 */
data class AdData(
    @field:JsonName(name = "admob_data")
    val admobData: AdmobData?,
    @field:JsonName(name = "mopub_data")
    val mopubData: MopubData?,
    @field:JsonName(name = "fan_data")
    val fanData: FanData?,
    @field:JsonName(name = "unity_data")
    val unityData: UnityData?,
    @field:JsonName(name = "tapjoy_data")
    val tapjoyData: TapjoyData?
)

data class AdmobData(
    @field:JsonName(name = "app_id")
    val appId: String?,
    @field:JsonName(name = "banner_id")
    val bannerId: String?,
    @field:JsonName(name = "interstitial_id")
    val interstitialId: String?,
    @field:JsonName(name = "rewarded_id")
    val rewardedId: String?
)

data class MopubData(
    @field:JsonName(name = "banner_id")
    val bannerId: String?,
    @field:JsonName(name = "interstitial_id")
    val interstitialId: String?,
    @field:JsonName(name = "rewarded_id")
    val rewardedId: String?
)

data class FanData(
    @field:JsonName(name = "banner_id")
    val bannerId: String?,
    @field:JsonName(name = "interstitial_id")
    val interstitialId: String?
)

data class TapjoyData(
    @field:JsonName(name = "app_id")
    val appId: String?,
    @field:JsonName(name = "interstitial_id1")
    val interstitialId1: String?,
    @field:JsonName(name = "interstitial_id2")
    val interstitialId2: String?,
    @field:JsonName(name = "rewarded_id")
    val rewardedId: String?
)
