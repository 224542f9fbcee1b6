package com.soltelix.base.api.model

import unnamed.JsonName

/**
 * A title's detail. movieType is "Movie" for a single film; anything else is a series.
 * ServerType.type is the value of a server's type_server.
 */
data class MovieDetailData(
    @field:JsonName(name = "id")
    val id: Int?,
    @field:JsonName(name = "movie_name")
    val movieName: String?,
    @field:JsonName(name = "thumbnail")
    val thumbnail: String?,
    @field:JsonName(name = "movie_type")
    val movieType: String?,
    @field:JsonName(name = "sub_type")
    val subType: String?,
    @field:JsonName(name = "year_released")
    val yearReleased: Int?,
    @field:JsonName(name = "rate")
    val rate: Float?,
    @field:JsonName(name = "description")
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
