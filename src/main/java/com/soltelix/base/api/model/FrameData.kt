package com.soltelix.base.api.model

import unnamed.JsonName

/**
 * An avatar frame in the shop. isUsing changes when the user selects another frame.
 */
data class FrameData(
    @field:JsonName(name = "id")
    val id: Int?,
    @field:JsonName(name = "name")
    val name: String?,
    @field:JsonName(name = "url")
    val url: String?,
    @field:JsonName(name = "price")
    val price: Int?,
    @field:JsonName(name = "is_bought")
    val isBought: Boolean?,
    @field:JsonName(name = "is_using")
    var isUsing: Boolean?
)
