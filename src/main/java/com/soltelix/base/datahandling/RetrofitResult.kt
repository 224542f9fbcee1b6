package com.soltelix.base.datahandling

import com.soltelix.base.api.model.Error
import io.reactivex.Observable
import retrofit2.HttpException
import unnamed.NetworkFactory

private val errorAdapter by lazy { NetworkFactory.create().adapter(Error::class.java) }

/**
 * Wraps each response in a [Result] and turns a failed call into a Result carrying an [Error], so
 * the stream itself never fails.
 */
fun <T> Observable<T>.retrofitResponseToResult(): Observable<Result<T>> =
    map { Result<T>(it, null) }.onErrorReturn { Result<T>(null, it.toError()) }

/**
 * An HTTP failure gives the server's error body (its code and message), or else the HTTP status
 * and reason; any other failure (no connection, a bad body) gives its message and no code.
 */
fun Throwable.toError(): Error {
    if (this is HttpException) {
        val body = try {
            response()?.errorBody()?.string()?.let { errorAdapter.fromJson(it) }
        } catch (e: Exception) {
            null
        }
        return Error(body?.errorCode ?: code(), body?.message ?: message(), body?.updateUrl, body?.isUpdateInApp)
    }
    return Error(message = message ?: javaClass.simpleName)
}
