/*
 * Moshi reads two nullable lists of Data from the source and source_bk keys.
 */
package com.soltelix.base.api.model

import com.squareup.moshi.Json

data class UrlTokenData(
    @field:Json(name = "source")
    val source: List<Data>?,
    @field:Json(name = "source_bk")
    val sourceBk: List<Data>?,
)
