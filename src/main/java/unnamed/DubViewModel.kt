package unnamed

import androidx.lifecycle.MutableLiveData
import com.soltelix.base.api.model.Error
import com.soltelix.base.api.model.HomeMovies
import com.soltelix.base.datahandling.ResultObserver
import com.soltelix.base.datahandling.retrofitResponseToResult

/**
 * The dub screen's list: one page of dubbed titles at a time.
 */
class DubViewModel(val movieRepository: MovieRepository) : BaseViewModel() {
    val dubMovies = MutableLiveData<HomeMovies>()
    val dubMovieError = MutableLiveData<Error>()

    fun loadDubMovies(page: Int, pageSize: Int) {
        val appRepository = movieRepository.appRepository
        compositeDisposable.add(
            appRepository.movieApi
                .getHomeMovies(HomeMovies.Companion.MovieType.DUBBED.type, page, pageSize).retrofitResponseToResult()
                .subscribeOn(appRepository.schedulers.io())
                .observeOn(appRepository.schedulers.androidMainThread())
                .subscribeWith(DubPageObserver())
        )
    }

    inner class DubPageObserver : ResultObserver() {
        override fun onSuccess(data: Any?) {
            dubMovies.value = data as HomeMovies
        }

        override fun onError(err: Error) {
            dubMovieError.value = err
        }
    }
}
