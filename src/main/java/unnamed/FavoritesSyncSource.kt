/*
 * When subscribed, replaces all stored favorites with items, then emits one successful Result and
 * completes; any throwable goes to onError instead.
 */
package unnamed

import com.soltelix.base.datahandling.Result
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class FavoritesSyncSource(
    val repository: ContentRepository,
    val items: Array<FavoriteEntity>
): ObservableOnSubscribe<Result<Boolean>> {

    override fun subscribe(emitter: ObservableEmitter<Result<Boolean>>) {
        try {
            // Clearing first drops stored favorites that are absent from items.
            repository.favoriteDao.deleteAll()
            repository.favoriteDao.insert(*items)
            emitter.onNext(Result(true, null))
            emitter.onComplete()
        }catch (throwable: Throwable){
            emitter.onError(throwable)
        }
    }
}
