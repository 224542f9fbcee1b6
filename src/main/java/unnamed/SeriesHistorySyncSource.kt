/*
 * On subscription, replaces every stored item with the given array, emits a single Result(true)
 * and then completes. A failure while clearing or inserting is sent as an error instead.
 */
package unnamed

import com.soltelix.base.datahandling.Result
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class SeriesHistorySyncSource(
    @JvmField val database: ContentRepository,
    @JvmField val items: Array<ContentItem>,
) : ObservableOnSubscribe<Result<Boolean>> {
    override fun subscribe(emitter: ObservableEmitter<Result<Boolean>>) {
        val result: Result<Boolean>
        try {
            database.itemDao.clear()
            val itemsCloned = items.copyOf()
            database.itemDao.insertItems(*itemsCloned)
            result = Result(true, null)
        } catch (e: Throwable) {
            e.printStackTrace()
            emitter.onError(e)
            return
        }
        // Emitting sits in its own try, so a throw from a downstream onNext is reported through
        // onError rather than treated as a database failure.
        try {
            emitter.onNext(result)
            emitter.onComplete()
        } catch (e2: Throwable) {
            e2.printStackTrace()
            emitter.onError(e2)
        }
    }
}
