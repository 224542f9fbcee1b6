/*
 * Declares a class with no properties, so it carries no data.
 */
package com.soltelix.base.api.model

class IPGeolocationData
