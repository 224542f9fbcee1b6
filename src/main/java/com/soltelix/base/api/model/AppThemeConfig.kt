package com.soltelix.base.api.model

import com.squareup.moshi.Json

/**
 * Header and side-menu theme. A type says how its normal and dark values are read (a colour or
 * an image URL).
 */
data class AppThemeConfig(
    @field:Json(name = "header_type")
    val headerType: Int?,
    @field:Json(name = "header_normal_value")
    val headerNormalValue: String?,
    @field:Json(name = "header_dark_value")
    val headerDarkValue: String?,
    @field:Json(name = "side_menu_type")
    val sideMenuType: Int?,
    @field:Json(name = "side_menu_normal_value")
    val sideMenuNormalValue: String?,
    @field:Json(name = "side_menu_dark_value")
    val sideMenuDarkValue: String?
)
