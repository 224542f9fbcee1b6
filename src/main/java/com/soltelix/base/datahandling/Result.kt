package com.soltelix.base.datahandling

import com.soltelix.base.api.model.Error

/**
 * The outcome of a call or a local read: data on success, error on failure.
 */
data class Result<T>(val data: T?, val error: Error?)
