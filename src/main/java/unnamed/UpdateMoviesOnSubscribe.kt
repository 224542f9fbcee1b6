package unnamed

import com.soltelix.base.datahandling.Result

class UpdateMoviesOnSubscribe(
    val repository: ContentRepository,
    val items: Array<FavoriteEntity>
): lj6<Result<Boolean>> {

    override fun subscribe(emitter: kj6<Result<Boolean>>) {
        try {
            // Replaces the whole favorites table. An empty items array leaves it empty. Any
            // throwable goes to the emitter instead of propagating.
            repository.favoriteDao.deleteAll()
            repository.favoriteDao.insert(*items)
            val createEmitter = emitter
            createEmitter.onNext(Result(true, null))
            createEmitter.onComplete()
        }catch (throwable: Throwable){
            emitter.onError(throwable)
        }
    }
}
