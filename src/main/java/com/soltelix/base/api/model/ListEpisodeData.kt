package com.soltelix.base.api.model

import unnamed.JsonName

/**
 * One page of episodes. totalItems counts every episode of the title, not just this page.
 */
data class ListEpisodeData(
    @field:JsonName(name = "total_items")
    val totalItems: Int?,
    @field:JsonName(name = "data")
    val data: List<Server>?,
    @field:JsonName(name = "current_page")
    val currentPage: Int?
)
