package com.soltelix.base.datahandling

import com.soltelix.base.api.model.Error
import io.reactivex.observers.DisposableObserver

/**
 * Receives a [Result] stream: a result with an error goes to onError(Error), any other to
 * onSuccess with its data. A throwable that reaches the stream is turned into an [Error] too.
 */
abstract class ResultObserver : DisposableObserver<Result<*>>() {

    abstract fun onSuccess(data: Any?)

    abstract fun onError(err: Error)

    override fun onNext(result: Result<*>) {
        val error = result.error
        if (error != null) onError(error) else onSuccess(result.data)
    }

    override fun onError(e: Throwable) {
        onError(e.toError())
    }

    override fun onComplete() {}
}
