package com.soltelix.base.api.model

import unnamed.JsonName

/**
 * Header and side-menu theme. A type says how its normal and dark values are read (a colour or
 * an image URL).
 */
data class AppThemeConfig(
    @field:JsonName(name = "header_type")
    val headerType: Int?,
    @field:JsonName(name = "header_normal_value")
    val headerNormalValue: String?,
    @field:JsonName(name = "header_dark_value")
    val headerDarkValue: String?,
    @field:JsonName(name = "side_menu_type")
    val sideMenuType: Int?,
    @field:JsonName(name = "side_menu_normal_value")
    val sideMenuNormalValue: String?,
    @field:JsonName(name = "side_menu_dark_value")
    val sideMenuDarkValue: String?
)
