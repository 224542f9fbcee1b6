/*
 * Fetches one page of series through the movie API and publishes it on LiveData. The request runs
 * on the io scheduler, the result arrives on the main thread, and the subscription is held in
 * compositeDisposable.
 */
package unnamed

import androidx.lifecycle.MutableLiveData
import com.soltelix.base.api.model.Error
import com.soltelix.base.api.model.SearchData
import com.soltelix.base.datahandling.ResultObserver
import com.soltelix.base.datahandling.retrofitResponseToResult

/**
 * The series screen's list, sorted by one of R.array.sort_conditions.
 */
class SeriesViewModel(val movieRepository: MovieRepository) : BaseViewModel() {
    val seriesLiveData = MutableLiveData<SearchData>()
    /** The error of a failed page. */
    val errorLiveData = MutableLiveData<Error>()

    /**
     * Each page replaces the value in seriesLiveData; pages are not appended here.
     */
    fun loadSeries(sortCondition: String, page: Int, pageSize: Int) {
        val appRepository = movieRepository.appRepository
        compositeDisposable.add(
            appRepository.movieApi
                .search("", SERIES_TYPE, "", "", sortCondition, page, pageSize).retrofitResponseToResult()
                .subscribeOn(appRepository.schedulers.io())
                .observeOn(appRepository.schedulers.androidMainThread())
                .subscribeWith(SeriesPageObserver())
        )
    }

    /**
     * It is inner so that it can post results to this view model's LiveData.
     */
    inner class SeriesPageObserver : ResultObserver() {
        /**
         * The cast assumes that a successful result carries SearchData.
         */
        override fun onSuccess(data: Any?) {
            seriesLiveData.value = data as SearchData
        }

        override fun onError(err: Error) {
            errorLiveData.value = err
        }
    }

    companion object {
        /** The movie_type of a series; a single film is "Movie". */
        const val SERIES_TYPE = "TV Series"
    }
}
