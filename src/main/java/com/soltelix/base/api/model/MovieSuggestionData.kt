package com.soltelix.base.api.model

import unnamed.JsonName

data class MovieSuggestionData(
    @field:JsonName(name = "data")
    val data: List<DataMovie>?
)
