package unnamed

import com.soltelix.base.datahandling.Result
import io.reactivex.Observable

/** The device's own data: Room tables read and written on io, delivered on the main thread. */
class ContentRepository(val localSource: LocalDataSource) {
    val schedulers = SchedulerProvider()
    val favoriteDao: FavoriteDao = localSource.favoriteDao()
    val movieHistoryDao: MovieHistoryDao = localSource.movieHistoryDao()
    val itemDao: ContentItemDao = localSource.contentItemDao()
    val dao: CountDao = localSource.countDao()

    private fun <T> read(query: () -> T): Observable<Result<T>> =
        Observable.fromCallable { Result(query(), null) }
            .subscribeOn(schedulers.io()).observeOn(schedulers.androidMainThread())

    fun getAllFavorites() = read { favoriteDao.getAll() }

    /** Newest first. */
    fun getAllMovieHistory() = read { movieHistoryDao.getAll() }

    fun getAllSeriesHistory() = read { itemDao.getAll() }
}
