package unnamed

import com.soltelix.base.datahandling.Result

class HistoryInsertTask(
    @JvmField val database: ContentRepository,
    @JvmField val items: Array<ContentItem>,
) : EmitterSource<Result<Boolean>> {
    override fun subscribe(emitter: ValueEmitter) {
        val result: Result<Boolean>
        try {
            // Clearing first means the table holds exactly items afterwards; any failure goes to
            // error and nothing is emitted.
            database.itemDao.clear()
            val itemsCloned = items.copyOf()
            database.itemDao.insertItems(*itemsCloned)
            result = Result(true, null)
        } catch (e: Throwable) {
            e.printStackTrace()
            emitter.onError(e)
            return
        }
        val createdEmitter = emitter
        // Exceptions thrown while delivering the result or completing are also sent to error.
        try {
            createdEmitter.onNext(result)
            createdEmitter.onComplete()
        } catch (e2: Throwable) {
            e2.printStackTrace()
            emitter.onError(e2)
        }
    }
}
