package unnamed

import com.google.android.gms.cast.framework.CastStateListener

/** The detail screen's listener of the cast state: a CastStateListener that takes the state as onValue. */
fun interface IntCallback : CastStateListener {
    fun onValue(value: Int)

    override fun onCastStateChanged(newState: Int) = onValue(newState)
}

typealias CastStateCallback = IntCallback
