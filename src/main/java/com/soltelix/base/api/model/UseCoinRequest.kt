/*
 * Pairs a non-null user_id Int and a non-null coin_use Int under those JSON keys.
 */
package com.soltelix.base.api.model

import com.squareup.moshi.Json

data class UseCoinRequest(
    @field:Json(name = "user_id")
    val userId: Int,

    @field:Json(name = "coin_use")
    val coinUse: Int
)
