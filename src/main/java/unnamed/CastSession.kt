package unnamed

/** The Cast session, under the names the detail screen's pieces give it. */
typealias CastSession = com.google.android.gms.cast.framework.CastSession

typealias RemoteSession = com.google.android.gms.cast.framework.CastSession

typealias n00 = com.google.android.gms.cast.framework.CastSession
