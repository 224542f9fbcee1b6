package com.soltelix.testing

import android.content.Intent
import android.os.Looper
import android.provider.Settings
import com.soltelix.mainapp.main.MainActivity
import com.soltelix.mainapp.main.home.HomeFragment
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/**
 * Starts the app as its launcher does (MainActivity through MainApplication and Koin) against the
 * API server, with a device id, and returns once the splash has handed over to the home screen
 * (and to what a launching intent opens).
 */
fun launchApp(deviceId: String = "test-device"): MainActivity = startApp(deviceId).get()

/**
 * As [launchApp], with the launching [intent] (a link or a notification's) and the server at [url];
 * returns the controller for the lifecycle steps the system takes (pause, resume, new intent, destroy).
 */
fun startApp(deviceId: String = "test-device", intent: Intent? = null, url: String = TestServer.baseUrl): ActivityController<MainActivity> {
    TestServer.pointApp(url = url)
    Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, deviceId)
    val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    val activity = controller.get()
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    waitUntil { activity.supportFragmentManager.findFragmentByTag(HomeFragment.TAG)?.isAdded == true }
    return controller
}
