/*
 * Moshi reads backup_code and expire_time, and both stay nullable strings here.
 */
package com.soltelix.base.api.model

import com.squareup.moshi.Json

data class UserBackup(
    @field:Json(name = "backup_code")
    val backupCode: String?,
    @field:Json(name = "expire_time")
    val expireTime: String?,
)
