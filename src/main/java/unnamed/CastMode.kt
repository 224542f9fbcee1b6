package unnamed

/** Where the detail screen plays: on the phone, or on a Cast receiver. */
enum class CastMode {
    LOCAL,
    REMOTE
}

/**
 * The state of the detail screen's playback. The play and pause buttons act on it: IDLE and
 * PAUSED toggle playing, ENDED starts the episode again.
 */
enum class CastPlayerState {
    IDLE,
    PAUSED,
    PLAYING,
    BUFFERING,
    ENDED
}
