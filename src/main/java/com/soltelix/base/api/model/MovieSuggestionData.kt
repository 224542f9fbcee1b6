/*
 * Moshi model of suggested titles: the list under data.
 */
package com.soltelix.base.api.model

import com.squareup.moshi.Json

data class MovieSuggestionData(
    @field:Json(name = "data")
    val data: List<DataMovie>?
)
