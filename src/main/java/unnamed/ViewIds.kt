package unnamed

/** The app's view ids, under the name many files read them by. */
typealias ViewIds = com.soltelix.R.id
