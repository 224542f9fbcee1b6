package com.soltelix.base.api.model

import com.squareup.moshi.Json

/**
 * One page of episodes. totalItems counts every episode of the title, not just this page.
 */
data class ListEpisodeData(
    @field:Json(name = "total_items")
    val totalItems: Int?,
    @field:Json(name = "data")
    val data: List<Server>?,
    @field:Json(name = "current_page")
    val currentPage: Int?
)
