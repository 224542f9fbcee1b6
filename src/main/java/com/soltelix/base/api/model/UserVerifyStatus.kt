/*
 * Names the Int codes 0 and 1, matching UserInfo.verified's Int type.
 */
package com.soltelix.base.api.model

enum class UserVerifyStatus(val status: Int) {
    NOT_VERIFY(0),
    VERIFIED(1)
}
