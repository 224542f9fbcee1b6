package unnamed

import com.soltelix.base.datahandling.Result
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class GetSeriesHistoryObservable(val repository: ContentRepository, val movieId: Int) :
    ObservableOnSubscribe<Result<ContentItem?>> {

    override fun subscribe(emitter: ObservableEmitter<Result<ContentItem?>>) {
        val result: Result<ContentItem?>
        // The read has its own guard, so a failure goes to onError and returns before anything
        // is emitted.
        try {
            result = Result(repository.localSource.getContentItem(movieId), null)
        } catch (throwable: Throwable) {
            emitter.onError(throwable)
            return
        }
        try {
            // A throw from onNext or onComplete is also passed to onError.
            emitter.onNext(result)
            emitter.onComplete()
        } catch (throwable: Throwable) {
            emitter.onError(throwable)
        }
    }

}
