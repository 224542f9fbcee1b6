/*
 * Request body giving the user id and the new user name.
 */
package com.soltelix.base.api.model

import com.squareup.moshi.Json

data class SetUserNameRequest(
    @field:Json(name = "user_id")
    val userId: Int,
    @field:Json(name = "user_name")
    val username: String
)
