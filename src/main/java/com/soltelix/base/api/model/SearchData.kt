package com.soltelix.base.api.model

import unnamed.JsonName

data class SearchData(
    @field:JsonName(name = "data")
    val data: List<DataMovie>?,
    @field:JsonName(name = "current_page")
    val currentPage: Int?
)
