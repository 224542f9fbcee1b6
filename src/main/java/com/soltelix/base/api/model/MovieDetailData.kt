package com.soltelix.base.api.model

import com.squareup.moshi.Json

/**
 * A title's detail. movieType is "Movie" for a single film; anything else is a series.
 * ServerType.type is the value of a server's type_server.
 */
data class MovieDetailData(
    @field:Json(name = "id")
    val id: Int?,
    @field:Json(name = "movie_name")
    val movieName: String?,
    @field:Json(name = "thumbnail")
    val thumbnail: String?,
    @field:Json(name = "movie_type")
    val movieType: String?,
    @field:Json(name = "sub_type")
    val subType: String?,
    @field:Json(name = "year_released")
    val yearReleased: Int?,
    @field:Json(name = "rate")
    val rate: Float?,
    @field:Json(name = "description")
    val description: String?
) {
    companion object {
        enum class ServerType(val type: String) {
            HLS("hls"),
            DASH("dash"),
            MP4("mp4"),
            IFRAME("iframe")
        }
    }
}
