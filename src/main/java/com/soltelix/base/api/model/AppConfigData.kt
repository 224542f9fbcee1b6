package com.soltelix.base.api.model

import unnamed.JsonName

/**
 * The app config sits under data; every setting in it is optional.
 */
data class AppConfigData(
    @field:JsonName(name = "data")
    val data: AppConfig?
)

data class AppConfig(
    @field:JsonName(name = "in_review")
    val inReview: Boolean?,
    @field:JsonName(name = "show_ads_in_player")
    val showAdsInPlayer: Boolean?,
    @field:JsonName(name = "time_show_ads_detail")
    val timeShowAdsDetail: Long?,
    @field:JsonName(name = "cast_app_id")
    val castAppId: String?,
    @field:JsonName(name = "ad_data")
    val adData: AdData?,
    @field:JsonName(name = "user_agent")
    val userAgent: String?
)
