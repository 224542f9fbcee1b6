package com.soltelix.base.api.model

import unnamed.JsonName

/**
 * One episode with its streaming sources. introTime is in seconds; isSelected is local state.
 */
data class Server(
    @field:JsonName(name = "title")
    val title: String?,
    @field:JsonName(name = "download_page_url")
    val downloadPageUrl: String?,
    @field:JsonName(name = "intro_time")
    val introTime: Int?,
    @field:JsonName(name = "server_data")
    val serverData: List<ServerData>?
) {
    @Transient
    var isSelected: Boolean = false
}
