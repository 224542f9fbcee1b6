/*
 * Moshi reads a nullable list of Track objects from the tracks key.
 */
package com.soltelix.base.api.model

import com.squareup.moshi.Json

data class TrackData(
    @field:Json(name = "tracks")
    val tracks: List<Track>?,
)
