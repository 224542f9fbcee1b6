package unnamed

import com.google.android.gms.cast.framework.SessionManager

/** The Cast session manager, as MainActivity's cast-join deep-link handling names it and its delegate. */
typealias CastSessionManager = SessionManager

typealias CastSessionDelegate = SessionManager.Delegate

typealias OptionsProvider = com.google.android.gms.cast.framework.OptionsProvider
typealias SessionProvider = com.google.android.gms.cast.framework.SessionProvider
typealias ImagePicker = com.google.android.gms.cast.framework.media.ImagePicker
