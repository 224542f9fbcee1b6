package unnamed

import java.util.concurrent.TimeUnit

class ExecutorHolder {
	/**
	 * Each holder builds its own executor when it is constructed.
	 */
	@JvmField
	val executor = BoundedExecutor(5, 5L, TimeUnit.MINUTES)
}
