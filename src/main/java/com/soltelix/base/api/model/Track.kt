/*
 * Moshi maps a JSON object's file and kind keys to nullable strings.
 */
package com.soltelix.base.api.model

import com.squareup.moshi.Json

data class Track(
    @field:Json(name = "file")
    val file: String?,
    @field:Json(name = "kind")
    val kind: String?,
)
