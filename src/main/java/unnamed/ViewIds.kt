package unnamed

/** The view ids, under the name part of the code uses for R.id. */
typealias ViewIds = com.soltelix.R.id
