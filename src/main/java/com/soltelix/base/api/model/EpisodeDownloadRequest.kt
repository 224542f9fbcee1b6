package com.soltelix.base.api.model

import unnamed.JsonName

/**
 * Asks for the download links behind an episode's download page URL.
 */
data class EpisodeDownloadRequest(
    @field:JsonName(name = "url")
    val url: String
)
