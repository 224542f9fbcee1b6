package unnamed

import com.soltelix.base.datahandling.Result

class FetchObservable(val repository: ContentRepository, val position: Int) :
    lj6<Result<ContentItem?>> {

    override fun subscribe(emitter: kj6<Result<ContentItem?>>) {
        val result: Result<ContentItem?>
        // The read has its own guard, so a failure goes to e and returns before anything is
        // emitted.
        try {
            result = Result(repository.localSource.getContentItem(position), null)
        } catch (throwable: Throwable) {
            emitter.onError(throwable)
            return
        }
        try {
            // A throw from onNext or c is also passed to e.
            val createEmitter = emitter
            createEmitter.onNext(result)
            createEmitter.onComplete()
        } catch (throwable: Throwable) {
            emitter.onError(throwable)
        }
    }

}
