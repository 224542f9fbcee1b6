package com.soltelix.base.api.model

import com.squareup.moshi.Json

/**
 * Category names, as the search call takes them.
 */
data class CategoryData(
    @field:Json(name = "data")
    val data: List<String>?
)
