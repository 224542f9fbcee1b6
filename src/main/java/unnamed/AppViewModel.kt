package unnamed

/** The iframe player's view model is MovieRepositoryImpl, which ViewModelCreator also builds. */
typealias AppViewModel = MovieRepositoryImpl
