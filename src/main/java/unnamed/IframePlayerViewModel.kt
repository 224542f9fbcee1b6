/*
 * A view model with no members of its own, built from a movie repository.
 */
package unnamed

class IframePlayerViewModel(movieRepository: MovieRepository) : BaseViewModel() {

}
