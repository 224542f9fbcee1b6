/*
 * Moshi models of the config response: AppConfigData wraps the AppConfig found under the data key,
 * which holds review state, player ad settings, the cast app id and the AdData ids.
 */
package com.soltelix.base.api.model

import com.squareup.moshi.Json

/**
 * The app config sits under data; every setting in it is optional.
 */
data class AppConfigData(
    @field:Json(name = "data")
    val data: AppConfig?
)

data class AppConfig(
    @field:Json(name = "in_review")
    val inReview: Boolean?,
    @field:Json(name = "show_ads_in_player")
    val showAdsInPlayer: Boolean?,
    @field:Json(name = "time_show_ads_detail")
    val timeShowAdsDetail: Long?,
    @field:Json(name = "cast_app_id")
    val castAppId: String?,
    @field:Json(name = "ad_data")
    val adData: AdData?,
    @field:Json(name = "user_agent")
    val userAgent: String?
)
