package com.soltelix.base.api.model

import unnamed.w56

/**
 * Both fields are nullable, so callers must handle a missing file or kind.
 */
data class Track(
    @field:w56(name = "file")
    val file: String?,
    @field:w56(name = "kind")
    val kind: String?,
)
