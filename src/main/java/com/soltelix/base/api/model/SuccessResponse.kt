/*
 * Moshi model of a reply holding only a nullable success flag.
 */
package com.soltelix.base.api.model

import com.squareup.moshi.Json

data class SuccessResponse(
    @field:Json(name = "success")
    val success: Boolean?
)
