/*
 * Counts the rows that match a raw SQLite query through the repository's DAO. It emits one Result
 * holding true when the count is above zero, then completes.
 */
package unnamed

import androidx.sqlite.db.SupportSQLiteQuery
import com.soltelix.base.datahandling.Result
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/** Emits whether any stored item matches the query. */
class HasItemsObservable<T>(
    private val dataSource: ContentRepository,
    private val query: SupportSQLiteQuery
) : ObservableOnSubscribe<Result<Boolean>> {

    override fun subscribe(emitter: ObservableEmitter<Result<Boolean>>) {
        val result = try {
            Result(dataSource.dao.count(query) > 0, null)
        } catch (t: Throwable) {
            // A failed count goes to onError and returns, so no value is emitted.
            emitter.onError(t)
            return
        }

        try {
            emitter.onNext(result)
            emitter.onComplete()
        } catch (t: Throwable) {
            emitter.onError(t)
        }

    }

}
