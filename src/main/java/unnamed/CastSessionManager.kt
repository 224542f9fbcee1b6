package unnamed

import com.google.android.gms.cast.framework.SessionManager

/** The Cast session manager, as MainActivity's cast-join deep-link handling names it and its delegate. */
typealias CastSessionManager = SessionManager

typealias CastSessionDelegate = SessionManager.Delegate
