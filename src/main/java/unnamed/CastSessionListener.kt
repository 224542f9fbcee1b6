package unnamed

import com.google.android.gms.cast.framework.SessionManagerListener

/** A listener of Cast session events (SessionManagerListener), as the detail screen names it. */
typealias CastSessionListener<S> = SessionManagerListener<S>

typealias CastCallback = SessionManagerListener<CastSession>
