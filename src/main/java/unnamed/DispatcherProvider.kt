package unnamed

object DispatcherProvider {
	@JvmField
	val defaultDispatcher: Dispatcher = when {
		SystemProps.isAndroid -> MainDispatcher.instance
		else -> DefaultDispatchers.default
	}

	// Touches the other dispatchers so their classes initialize together with this one
	init {
		Unconfined.instance
		// A null main dispatcher makes class initialization fail, so the first use of this object
		// throws.
		if (MainDispatcher.instance == null) {
			throw NullPointerException()
		}
		MainDispatcher.io
	}

	@JvmStatic
	fun getMainDispatcher(): MainThreadDispatcher = MainLoader.dispatcher
}
