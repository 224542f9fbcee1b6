package com.soltelix.base.api.model

import unnamed.JsonName

data class IPGeolocationData(
    @field:JsonName(name = "country_code")
    val countryCode: String?
)
