/*
 * Runs the search call on the io scheduler and delivers on the main thread, where DubPageObserver
 * puts either the page or the error into one of two LiveData.
 */
package unnamed

import androidx.lifecycle.MutableLiveData
import com.soltelix.base.api.model.Error
import com.soltelix.base.api.model.HomeMovies
import com.soltelix.base.api.model.SearchData
import com.soltelix.base.datahandling.ResultObserver
import com.soltelix.base.datahandling.retrofitResponseToResult

/**
 * The dub screen's list: one page at a time of the titles whose sub type is Dub, from the search
 * endpoint.
 */
class DubViewModel(val movieRepository: MovieRepository) : BaseViewModel() {
    /**
     * Each successful load replaces the value with that page alone; pages are not merged here.
     */
    val dubMovies = MutableLiveData<SearchData>()
    val dubMovieError = MutableLiveData<Error>()

    fun loadDubMovies(page: Int, pageSize: Int) {
        val appRepository = movieRepository.appRepository
        compositeDisposable.add(
            appRepository.movieApi
                .search("", "", HomeMovies.Companion.SubType.DUB.type, "", "", page, pageSize).retrofitResponseToResult()
                .subscribeOn(appRepository.schedulers.io())
                .observeOn(appRepository.schedulers.androidMainThread())
                .subscribeWith(DubPageObserver())
        )
    }

    inner class DubPageObserver : ResultObserver() {
        override fun onSuccess(data: Any?) {
            // The cast takes the result data to be a SearchData; any other type throws here.
            dubMovies.value = data as SearchData
        }

        override fun onError(err: Error) {
            dubMovieError.value = err
        }
    }
}
