package com.soltelix.base.api.model

import com.squareup.moshi.Json

/**
 * One download link of an episode, with its label (quality or host).
 */
data class DownloadData(
    @field:Json(name = "label")
    val label: String?,
    @field:Json(name = "download_url")
    val downloadUrl: String?
)
