package com.soltelix.testing

import android.os.Looper
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.ApiServer
import unnamed.AppPreferences

/** The API server of stubs/server, started in-process once per JVM, and the app pointed at it. */
object TestServer {
    private const val URL_PROPERTY = "stubserver.baseUrl"

    /** Robolectric may load this class more than once, so the running server is found by a JVM-wide property. */
    val baseUrl: String
        get() = synchronized(System::class.java) {
            System.getProperty(URL_PROPERTY) ?: ApiServer().start().baseUrl.also { System.setProperty(URL_PROPERTY, it) }
        }

    /** Sets the preference api_base_url that the app's client reads, before the client is built. */
    fun pointApp(url: String = baseUrl) {
        AppPreferences(RuntimeEnvironment.getApplication()).preferences.edit().putString("api_base_url", url).commit()
    }
}

/** Idles Robolectric's main looper until [condition] holds, failing after [timeoutMs]. */
fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        if (System.currentTimeMillis() > end) fail("condition not met within $timeoutMs ms")
        Thread.sleep(10)
    }
}
