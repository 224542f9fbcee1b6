package com.soltelix.base.api.model

import unnamed.JsonName

/**
 * Category names, as the search call takes them.
 */
data class CategoryData(
    @field:JsonName(name = "data")
    val data: List<String>?
)
