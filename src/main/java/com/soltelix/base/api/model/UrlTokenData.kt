package com.soltelix.base.api.model

import unnamed.w56

/**
 * Both lists are nullable and independent; sourceBk may be present when source is null.
 */
data class UrlTokenData(
    @field:w56(name = "source")
    val source: List<Data>?,
    @field:w56(name = "source_bk")
    val sourceBk: List<Data>?,
)
