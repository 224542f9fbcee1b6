package unnamed

import java.io.IOException

/** Applies timeouts for all I/O operations on this source. */
class TimeoutSource(
    private val timeout: AsyncTimeout,
    private val source: Source
) : Source {

    /**
     * Returns the same AsyncTimeout that enter and exit drive, so callers adjusting it affect this
     * source.
     */
    override fun timeout(): Timeout {
        return timeout
    }

    override fun read(sink: Buffer, byteCount: Long): Long {
        timeout.enter()
        val result = try {
            try {
                source.read(sink, byteCount)
            } catch (e: IOException) {
                // An IOException becomes a timeout exception only when exit() reports the deadline
                // passed; otherwise the original is rethrown.
                throw if (timeout.exit()) timeout.newTimeoutException(e) else e
            }
        } catch (e: Throwable) {
            // Every failure, including the rethrow above, reaches exit(false), so the timer is
            // stopped before the error escapes.
            timeout.exit(false)
            throw e
        }
        // Success also ends the timer, passing true.
        timeout.exit(true)
        return result
    }

    override fun close() {
        timeout.enter()
        try {
            try {
                source.close()
            } catch (e: IOException) {
                throw if (timeout.exit()) timeout.newTimeoutException(e) else e
            }
        } catch (e: Throwable) {
            timeout.exit(false)
            throw e
        }
        timeout.exit(true)
    }

    override fun toString() = "AsyncTimeout.source($source)"
}
