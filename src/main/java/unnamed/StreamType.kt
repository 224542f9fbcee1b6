package unnamed

/** How a stream is played: an HLS playlist, a DASH manifest, or a plain (progressive) file. */
enum class StreamType {
    HLS,
    DASH,
    NORMAL
}
