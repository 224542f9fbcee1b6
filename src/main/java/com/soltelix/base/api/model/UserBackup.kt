package com.soltelix.base.api.model

import unnamed.w56

/**
 * expireTime stays a raw String; no format or parsing is enforced here.
 */
data class UserBackup(
    @field:w56(name = "backup_code")
    val backupCode: String?,
    @field:w56(name = "expire_time")
    val expireTime: String?,
)
