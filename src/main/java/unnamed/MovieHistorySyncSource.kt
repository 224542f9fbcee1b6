package unnamed

import com.soltelix.base.datahandling.Result
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/** Replaces the whole movie history with the given entries, then emits true. */
class MovieHistorySyncSource(
    private val repository: ContentRepository,
    private val items: Array<MovieHistory>
) : ObservableOnSubscribe<Result<Boolean>> {

    override fun subscribe(emitter: ObservableEmitter<Result<Boolean>>) {
        try {
            repository.movieHistoryDao.deleteAll()
            repository.movieHistoryDao.insert(*items)
            emitter.onNext(Result(true, null))
            emitter.onComplete()
        } catch (error: Throwable) {
            emitter.onError(error)
        }
    }
}
