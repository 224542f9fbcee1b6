package unnamed

/**
 * A view model with no members of its own; behaviour comes from BaseViewModel.
 */
class MovieRepositoryImpl(movieRepository: MovieRepository) : BaseViewModel() {

}
