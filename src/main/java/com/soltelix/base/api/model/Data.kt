package com.soltelix.base.api.model

/**
 * One source of a tokenised URL.
 */
class Data
