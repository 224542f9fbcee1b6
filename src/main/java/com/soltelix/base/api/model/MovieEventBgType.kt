package com.soltelix.base.api.model

/**
 * How a movie event's bg_value is read.
 */
enum class MovieEventBgType(val value: Int) {
    COLOR(1),
    IMAGE(2)
}
