package com.soltelix.base.api.model

import unnamed.JsonName

data class AvatarData(
    @field:JsonName(name = "id")
    val id: Int?,
    @field:JsonName(name = "url")
    val url: String?
)
