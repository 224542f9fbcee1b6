/*
 * One page of search results, with the page number returned.
 */
package com.soltelix.base.api.model

import com.squareup.moshi.Json

data class SearchData(
    @field:Json(name = "data")
    val data: List<DataMovie>?,
    @field:Json(name = "current_page")
    val currentPage: Int?
)
