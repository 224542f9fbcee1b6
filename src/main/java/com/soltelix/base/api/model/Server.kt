package com.soltelix.base.api.model

import com.squareup.moshi.Json

/**
 * One episode with its streaming sources. introTime is in seconds; isSelected is local state.
 */
data class Server(
    @field:Json(name = "title")
    val title: String?,
    @field:Json(name = "download_page_url")
    val downloadPageUrl: String?,
    @field:Json(name = "intro_time")
    val introTime: Int?,
    @field:Json(name = "server_data")
    val serverData: List<ServerData>?
) {
    @Transient
    var isSelected: Boolean = false
}
