package com.soltelix.base.api.model

import com.squareup.moshi.Json

/**
 * One page of a home row. MovieType.type is the row asked for; SubType.type is the value of a
 * title's sub_type.
 */
data class HomeMovies(
    @field:Json(name = "data")
    val data: List<DataMovie>?,
    @field:Json(name = "current_page")
    val currentPage: Int?
) {
    companion object {
        enum class MovieType(val type: String) {
            RECENT_RELEASE("recent_release"),
            POPULAR("popular"),
            TOP_RATED("top_rated"),
            DUBBED("dubbed"),
            ONGOING("ongoing"),
            RECENT_ADDED("recent_added"),
            CHINESE("chinese"),
            HISTORY("history")
        }

        enum class SubType(val type: String) {
            SUB("Sub"),
            DUB("Dub")
        }
    }
}
