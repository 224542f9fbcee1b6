package unnamed

// Other names of the detail screen's types in its sources.
typealias AppSettings = UserDataViewModel
typealias AdViewModel = UserDataViewModel
typealias AppSettingsViewModel = UserDataViewModel
typealias MovieViewModel = DetailViewModel
typealias MediaType = StreamType
typealias ServerAdapter = ServerSelectAdapter
