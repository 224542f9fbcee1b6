/*
 * Turns a DAO count into an RxJava source: each subscription queries matching rows and emits one
 * Result, true when the count exceeds zero, then completes.
 */
package unnamed

import com.soltelix.base.datahandling.Result
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class IsFavoriteObservable(
  val repository: ContentRepository,
  val request: ContentItem
) : ObservableOnSubscribe<Result<Boolean>> {

  override fun subscribe(emitter: ObservableEmitter<Result<Boolean>>) {
    try {
      val isFavorite = repository.dao.count(request) > 0
      emitter.onNext(Result(isFavorite, null))
      emitter.onComplete()
    } catch (error: Throwable) {
      emitter.onError(error)
    }
  }
}
