package unnamed

/** Builds a text piece by piece: start(s).append(...).toString(). */
object LogBuilder {
    fun start(text: String): StringBuilder = StringBuilder(text)
}
