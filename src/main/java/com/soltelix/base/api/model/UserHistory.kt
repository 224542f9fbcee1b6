package com.soltelix.base.api.model

import com.squareup.moshi.Json

/**
 * Every field is nullable, so any of them may be absent. JSON keys come from Json, so renaming
 * a property such as releaseYear leaves its wire key unchanged.
 */
data class UserHistory(
    @field:Json(name = "movie_id")
    val movieId: Int?,
    @field:Json(name = "movie_name")
    val movieName: String?,
    @field:Json(name = "sub_type")
    val subType: String?,
    @field:Json(name = "movie_type")
    val movieType: String?,
    @field:Json(name = "thumbnail")
    val thumbnail: String?,
    @field:Json(name = "year_released")
    val releaseYear: Int?,
    @field:Json(name = "rate")
    val rate: Float?,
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
