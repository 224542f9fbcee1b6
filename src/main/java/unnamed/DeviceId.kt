package unnamed

import android.content.Context
import android.provider.Settings

/** The device's Android id, sent to the server as device_id. */
fun getDeviceId(context: Context): String =
    Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
