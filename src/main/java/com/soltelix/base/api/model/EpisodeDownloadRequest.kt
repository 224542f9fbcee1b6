package com.soltelix.base.api.model

import com.squareup.moshi.Json

/**
 * Asks for the download links behind an episode's download page URL.
 */
data class EpisodeDownloadRequest(
    @field:Json(name = "url")
    val url: String
)
