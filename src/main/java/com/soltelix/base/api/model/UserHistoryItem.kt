/*
 * Holds one movie's watch progress with the same JSON keys as UserHistory, but without display
 * fields such as name, thumbnail or rate.
 */
package com.soltelix.base.api.model

import com.squareup.moshi.Json

/**
 * Only movieId is non-nullable; every other field may be absent.
 */
data class UserHistoryItem(
    @field:Json(name = "movie_id")
    val movieId: Int,
    @field:Json(name = "last_episode_watched")
    val lastEpisodeWatched: String?,
    @field:Json(name = "update_at")
    val updateAt: Long?,
    @field:Json(name = "last_time_watched")
    val lastTimeWatched: Long?,
    @field:Json(name = "current_episode")
    val currentEpisode: Int?,
    @field:Json(name = "total_episode")
    val totalEpisode: Int?,
    @field:Json(name = "seri_update_time")
    val seriUpdateTime: Long?
)
