package unnamed

import android.content.Context
import android.content.Intent
import com.google.android.gms.security.ProviderInstaller

/** Updates the security provider through Play services (ProviderInstaller.installIfNeededAsync). */
object SecurityProviderHelper {

    interface GoogleApiAvailabilityCallback : ProviderInstaller.ProviderInstallListener {
        fun onSuccess()

        fun onRecoverableError(errorCode: Int, intent: Intent?)

        override fun onProviderInstalled() = onSuccess()

        override fun onProviderInstallFailed(errorCode: Int, recoveryIntent: Intent?) =
            onRecoverableError(errorCode, recoveryIntent)
    }

    fun installAsync(context: Context, callback: GoogleApiAvailabilityCallback) =
        ProviderInstaller.installIfNeededAsync(context, callback)
}
