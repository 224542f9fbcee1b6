package com.soltelix.base.api.model

import unnamed.JsonName

data class SelectAvatarRequest(
    @field:JsonName(name = "user_id")
    val userId: Int,
    @field:JsonName(name = "avatar_id")
    val avatarId: Int
)
