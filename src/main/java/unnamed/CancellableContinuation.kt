/*
 * Extends Continuation with cancel, which takes a cause and returns a Boolean.
 */
package unnamed

import kotlin.coroutines.Continuation

interface CancellableContinuation<in T> : Continuation<T> {
	fun cancel(cause: Throwable): Boolean
}
