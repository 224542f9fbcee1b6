package com.soltelix.base.api.model

import unnamed.JsonName

/**
 * Every field is nullable, so any of them may be absent. JSON keys come from JsonName, so renaming
 * a property such as releaseYear leaves its wire key unchanged.
 */
data class UserHistory(
    @field:JsonName(name = "movie_id")
    val movieId: Int?,
    @field:JsonName(name = "movie_name")
    val movieName: String?,
    @field:JsonName(name = "sub_type")
    val subType: String?,
    @field:JsonName(name = "movie_type")
    val movieType: String?,
    @field:JsonName(name = "thumbnail")
    val thumbnail: String?,
    @field:JsonName(name = "year_released")
    val releaseYear: Int?,
    @field:JsonName(name = "rate")
    val rate: Float?,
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
