package com.soltelix.base.api.model

import com.squareup.moshi.Json

/**
 * The user's avatars and the price of uploading one.
 */
data class ShopAvatarData(
    @field:Json(name = "change_price")
    val changePrice: Int?,
    @field:Json(name = "data")
    val data: List<AvatarData>?
)
