package com.soltelix.base.api.model

import unnamed.JsonName

/**
 * One streaming source; typeServer is a MovieDetailData ServerType value.
 */
data class ServerData(
    @field:JsonName(name = "name")
    val name: String?,
    @field:JsonName(name = "type_server")
    val typeServer: String?,
    @field:JsonName(name = "url")
    val url: String?
)
