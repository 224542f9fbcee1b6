package unnamed

import com.google.android.gms.cast.framework.CastStateListener

/** MainActivity's listener of the cast state (CastStateListener). */
typealias CastStateObserver = CastStateListener
