package com.soltelix.testing

import android.os.Looper
import android.provider.Settings
import com.soltelix.mainapp.main.MainActivity
import com.soltelix.mainapp.main.home.HomeFragment
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Starts the app as its launcher does (MainActivity through MainApplication and Koin) against the
 * API server, with a device id, and returns once the splash has handed over to the home screen.
 */
fun launchApp(deviceId: String = "test-device"): MainActivity {
    TestServer.pointApp()
    Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, deviceId)
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    waitUntil { (activity.supportFragmentManager.findFragmentByTag(HomeFragment.TAG) as? HomeFragment)?.isVisible == true }
    return activity
}
