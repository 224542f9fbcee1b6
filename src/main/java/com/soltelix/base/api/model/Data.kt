package com.soltelix.base.api.model

import unnamed.JsonName

/**
 * One source of a tokenised URL.
 */
data class Data(
    @field:JsonName(name = "file")
    val file: String?,
    @field:JsonName(name = "label")
    val label: String?,
    @field:JsonName(name = "type")
    val type: String?
)
