package com.soltelix.base.api.model

import unnamed.JsonName

/**
 * One download link of an episode, with its label (quality or host).
 */
data class DownloadData(
    @field:JsonName(name = "label")
    val label: String?,
    @field:JsonName(name = "download_url")
    val downloadUrl: String?
)
