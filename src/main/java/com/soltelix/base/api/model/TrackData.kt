package com.soltelix.base.api.model

import unnamed.w56

/**
 * A null tracks list is distinct from an empty one; check both.
 */
data class TrackData(
    @field:w56(name = "tracks")
    val tracks: List<Track>?,
)
