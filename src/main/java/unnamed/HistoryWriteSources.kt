/*
 * Wraps each watch-history database write in an RxJava source. Subclasses pass a single lambda,
 * and subscribing runs it on whichever scheduler the subscriber chooses, then emits one success
 * Result and completes.
 */
package unnamed

import com.soltelix.base.datahandling.Result
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/**
 * Runs one write of the watch history and emits true, or passes the failure to onError.
 */
abstract class HistoryWriteSource(private val write: () -> Unit) : ObservableOnSubscribe<Result<Boolean>> {
    override fun subscribe(emitter: ObservableEmitter<Result<Boolean>>) {
        try {
            // The write runs at subscription, not at construction, so each new subscription
            // repeats it.
            write()
            emitter.onNext(Result(true, null))
            // If onNext or onComplete throws, the catch below passes that to onError as well.
            emitter.onComplete()
        } catch (error: Throwable) {
            emitter.onError(error)
        }
    }
}

class AddSeriesHistoryObservable(db: ContentRepository, item: ContentItem) :
    HistoryWriteSource({ db.itemDao.insertItems(item) })

class UpdateSeriesHistoryObservable(db: ContentRepository, item: ContentItem) :
    HistoryWriteSource({ db.itemDao.update(item) })

/**
 * The insert and update variants differ only in which DAO call the lambda makes.
 */
class AddMovieHistoryObservable(db: ContentRepository, item: MovieHistory) :
    HistoryWriteSource({ db.movieHistoryDao.insert(item) })

class UpdateMovieHistoryObservable(db: ContentRepository, item: MovieHistory) :
    HistoryWriteSource({ db.movieHistoryDao.update(item) })

/** Replaces the whole movie history with the given entries. */
class MovieHistorySyncSource(db: ContentRepository, items: Array<MovieHistory>) :
    HistoryWriteSource({ db.movieHistoryDao.deleteAll(); db.movieHistoryDao.insert(*items) })
