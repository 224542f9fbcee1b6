package com.soltelix.base.api.model

import com.squareup.moshi.Json

/**
 * The titles shown as home banners.
 */
data class BannerData(
    @field:Json(name = "data")
    val data: List<DataMovie>?
)
