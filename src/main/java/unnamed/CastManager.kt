package unnamed

import android.content.Context
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastStateListener
import com.google.android.gms.cast.framework.SessionManager

/**
 * The app's handle on the shared Cast context, and the receiver queue that the detail screen's
 * cast dialog reads.
 */
class CastManager private constructor(private val castContext: CastContext) {

    /** Leaves "cast next" out of the cast dialog while true; nothing turns it on yet. */
    var castNextDisabled = false

    fun getSessionManager(): SessionManager = castContext.sessionManager

    fun addCastStateListener(listener: CastStateListener?) {
        listener?.let { castContext.addCastStateListener(it) }
    }

    fun removeCastStateListener(listener: CastStateListener?) {
        listener?.let { castContext.removeCastStateListener(it) }
    }

    /** Items in the receiver's queue; 0 without a session. */
    fun queueCount(): Int =
        castContext.sessionManager.currentCastSession?.remoteMediaClient?.mediaStatus?.queueItemCount ?: 0

    companion object {
        private var instance: CastManager? = null

        /** The shared CastContext; throws when the manifest names no cast OptionsProvider. */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): CastManager {
            val castContext = CastContext.getSharedInstance(context)
            return instance?.takeIf { it.castContext === castContext }
                ?: CastManager(castContext).also { instance = it }
        }
    }
}

