package com.soltelix.base.api.model

import unnamed.JsonName

/**
 * Shares UserHistory's JSON keys without the movie details. movieId is the only field that cannot
 * be null.
 */
data class UserHistoryItem(
    @field:JsonName(name = "movie_id")
    val movieId: Int,
    @field:JsonName(name = "last_episode_watched")
    val lastEpisodeWatched: String?,
    @field:JsonName(name = "update_at")
    val updateAt: Long?,
    @field:JsonName(name = "last_time_watched")
    val lastTimeWatched: Long?,
    @field:JsonName(name = "current_episode")
    val currentEpisode: Int?,
    @field:JsonName(name = "total_episode")
    val totalEpisode: Int?,
    @field:JsonName(name = "seri_update_time")
    val seriUpdateTime: Long?
)
