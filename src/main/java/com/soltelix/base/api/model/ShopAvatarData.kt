package com.soltelix.base.api.model

import unnamed.JsonName

/**
 * The user's avatars and the price of uploading one.
 */
data class ShopAvatarData(
    @field:JsonName(name = "change_price")
    val changePrice: Int?,
    @field:JsonName(name = "data")
    val data: List<AvatarData>?
)
