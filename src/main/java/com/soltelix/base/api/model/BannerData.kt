package com.soltelix.base.api.model

import unnamed.JsonName

/**
 * The titles shown as home banners.
 */
data class BannerData(
    @field:JsonName(name = "data")
    val data: List<DataMovie>?
)
