package unnamed

import android.content.Context
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.SessionManager
import com.google.android.gms.cast.framework.SessionManagerListener

/**
 * The app's handle on the shared Cast context (MainActivity calls it CastManager, the detail screen
 * PlaybackHub), and the receiver queue that the detail screen's cast dialog reads.
 */
class CastManager private constructor(private val castContext: CastContext) {

    /** Leaves "cast next" out of the cast dialog while true; nothing turns it on yet. */
    var castNextDisabled = false

    val eventHub: SessionManager
        get() = castContext.sessionManager

    fun getSessionManager(): SessionManager = castContext.sessionManager

    fun eventHub(): SessionManager = castContext.sessionManager

    fun addCastStateObserver(observer: CastStateObserver) = castContext.addCastStateListener(observer)

    fun removeCastStateObserver(observer: CastStateObserver) = castContext.removeCastStateListener(observer)

    fun addCallback(callback: IntCallback?) {
        callback?.let { castContext.addCastStateListener(it) }
    }

    fun removeCallback(callback: IntCallback?) {
        callback?.let { castContext.removeCastStateListener(it) }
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

        @JvmStatic
        fun get(context: Context): CastManager = getInstance(context)
    }
}

typealias PlaybackHub = CastManager

// The session manager's members under the names the detail screen uses.
val SessionManager.castSession: CastSession?
    get() = currentCastSession

fun SessionManager.currentSession(): CastSession? = currentCastSession

fun <T> SessionManager.addListener(listener: SessionManagerListener<T>, sessionClass: Class<T>) =
    addSessionManagerListener(listener, sessionClass)

fun <T> SessionManager.removeListener(listener: SessionManagerListener<T>, sessionClass: Class<T>) =
    removeSessionManagerListener(listener, sessionClass)
