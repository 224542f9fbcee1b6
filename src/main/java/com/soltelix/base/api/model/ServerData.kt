package com.soltelix.base.api.model

import com.squareup.moshi.Json

/**
 * One streaming source; typeServer is a MovieDetailData ServerType value.
 */
data class ServerData(
    @field:Json(name = "name")
    val name: String?,
    @field:Json(name = "type_server")
    val typeServer: String?,
    @field:Json(name = "url")
    val url: String?
)
