package unnamed

import androidx.lifecycle.MutableLiveData
import com.soltelix.base.api.model.CategoryData
import com.soltelix.base.api.model.Error
import com.soltelix.base.api.model.HomeMovies
import com.soltelix.base.api.model.MovieEventData
import com.soltelix.base.api.model.SearchData
import com.soltelix.base.datahandling.Result
import com.soltelix.base.datahandling.ResultObserver
import com.soltelix.base.datahandling.retrofitResponseToResult
import io.reactivex.Observable
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * The lists of the home, movie, search and show-all screens: the home rows and movie event, the
 * search endpoint with its categories, the local watch and search history.
 */
class FeatureViewModel(val movieRepository: MovieRepository, val db: ContentRepository) : BaseViewModel() {
    /** One page of each home row, by section (HomeFragment.ROWS), and the row's failures. */
    val homeMoviesLiveData = List(7) { MutableLiveData<HomeMovies>() }
    val homeErrorLiveData = List(7) { MutableLiveData<Error>() }
    val movieEventLiveData = MutableLiveData<MovieEventData>()
    val searchLiveData = MutableLiveData<SearchData>()
    val categoriesLiveData = MutableLiveData<CategoryData>()
    val historyLiveData = MutableLiveData<List<MovieHistory>>()
    val searchHistoryLiveData = MutableLiveData<List<SearchHistory>>()
    val errorLiveData = MutableLiveData<Error>()

    private val api = movieRepository.appRepository.movieApi
    private val schedulers = movieRepository.appRepository.schedulers

    /** Subscribes on io and posts the data, or the failure, on the main thread. */
    @Suppress("UNCHECKED_CAST")
    private fun <T> load(call: Observable<Result<T>>, target: MutableLiveData<T>, error: MutableLiveData<Error> = errorLiveData) {
        compositeDisposable.add(call.subscribeOn(schedulers.io()).observeOn(schedulers.androidMainThread())
            .subscribeWith(object : ResultObserver() {
                override fun onSuccess(data: Any?) {
                    target.value = data as T
                }

                override fun onError(err: Error) {
                    error.value = err
                }
            }))
    }

    fun loadHomeMovies(section: Int, type: String, page: Int, limit: Int) =
        load(api.getHomeMovies(type, page, limit).retrofitResponseToResult(), homeMoviesLiveData[section], homeErrorLiveData[section])

    fun loadMovieEvent() = load(api.getMovieEvents().retrofitResponseToResult(), movieEventLiveData)

    fun search(keyWord: String, movieType: String, subType: String, category: String, sort: String, page: Int, limit: Int) =
        load(api.search(keyWord, movieType, subType, category, sort, page, limit).retrofitResponseToResult(), searchLiveData)

    fun loadCategories() = load(api.getCategories().retrofitResponseToResult(), categoriesLiveData)

    /** The watch history, newest first. */
    fun loadHistory() = load(db.getAllMovieHistory(), historyLiveData)

    /** The search history, newest first. */
    fun loadSearchHistory() = load(Observable.fromCallable {
        Result(db.localSource.searchHistoryDao().getAllHistory().sortedByDescending { it.searchTime }, null)
    }, searchHistoryLiveData)

    /** Keeps a search: a key word searched before gets its time renewed. */
    fun saveSearch(keyWord: String) = load(Observable.fromCallable {
        val dao = db.localSource.searchHistoryDao()
        val now = System.currentTimeMillis()
        val old = dao.getAllHistory().firstOrNull { it.keyword == keyWord }
        if (old != null) dao.updateHistory(old.copy(searchTime = now)) else dao.insertHistory(SearchHistory(keyword = keyWord, searchTime = now))
        Result(dao.getAllHistory().sortedByDescending { it.searchTime }, null)
    }, searchHistoryLiveData)
}

val FeatureViewModelDefinition: Function2<Scope, DefinitionParameters, FeatureViewModel> = { scope, _ ->
    FeatureViewModel(scope.get(), scope.get())
}
