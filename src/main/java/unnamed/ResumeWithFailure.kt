/*
 * Runnable that resumes a suspended coroutine with an exception through its intercepted
 * continuation, so the resume goes through the coroutine's dispatcher.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.intercepted

class ResumeWithFailure(
    val continuation: Continuation<Any>,
    val exception: Exception
) : Runnable {
    override fun run() {
        val continuation =
            continuation.intercepted()
        val exception: Exception = exception
        continuation.resumeWith(Result.failure(exception))
    }

}
