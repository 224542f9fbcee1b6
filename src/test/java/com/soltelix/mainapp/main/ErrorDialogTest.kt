/*
 * Starts the app against a stub ApiServer whose failure map makes every call fail, then checks the
 * dialog shown for each error code. Code 503 (maintenance) ends the app, 526 (forced update) opens
 * or downloads the update, and 500 only dismisses. The in-app update is followed through
 * DownloadManager's shadow, the progress dialog and the install intent.
 */
package com.soltelix.mainapp.main

import android.app.DownloadManager
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import com.soltelix.R
import com.soltelix.testing.startApp
import com.soltelix.testing.text
import com.soltelix.testing.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.ApiServer
import java.time.Duration

/** The dialogs for an error the server answers: maintenance, forced update, any other. */
@RunWith(RobolectricTestRunner::class)
class ErrorDialogTest {

    /**
     * Each test gets a fresh server, which is stopped after the test.
     */
    private val server = ApiServer().start()

    @After
    fun stop() = server.stop()

    /**
     * Starts the app against a server that answers every call with [failure]; returns the dialog it
     * shows (a late answer to an app started before may show that app's dialog again).
     */
    private fun launchFailing(vararg failure: Pair<String, Any?>): Pair<MainActivity, android.app.Dialog> {
        // The pairs become the server's failure map, replacing any map from an earlier call.
        server.failure = mapOf(*failure)
        val activity = startApp(url = server.baseUrl).get()
        // Only this activity's dialogs count, matched through the dialog context's base context,
        // so dialogs left by an earlier launch in the same test are skipped.
        val shown = { ShadowDialog.getShownDialogs().lastOrNull { (it.context as ContextWrapper).baseContext == activity && it.isShowing } }
        waitUntil { shown() != null }
        return activity to shown()!!
    }

    @Test
    fun maintenanceClosesTheAppWhileAnyOtherErrorIsDismissable() {
        // Each case holds the code, the expected title, and whether OK finishes the activity.
        for ((code, title, closes) in listOf(Triple(503, R.string.maintenance_title, true), Triple(500, R.string.error_title, false))) {
            val (activity, dialog) = launchFailing("error_code" to code, "message" to "Back at noon")
            assertEquals(activity.getString(title), dialog.text(R.id.title))
            assertEquals("Back at noon", dialog.text(R.id.description))
            // Cancelable is the opposite of closes, e.g. 503 gives false and 500 gives true.
            assertEquals(!closes, shadowOf(dialog).isCancelable)
            dialog.findViewById<TextView>(R.id.ok_button).performClick()
            assertFalse(dialog.isShowing)
            assertEquals(closes, activity.isFinishing)
        }
    }

    @Test
    fun forcedUpdateOpensTheUpdateUrl() {
        // Without the in-app flag, the update URL goes to an outside app through ACTION_VIEW.
        val (activity, dialog) = launchFailing("error_code" to 526, "update_url" to "https://example.org/app")
        assertEquals(activity.getString(R.string.force_update_title), dialog.text(R.id.title))
        assertFalse(shadowOf(dialog).isCancelable)
        dialog.findViewById<TextView>(R.id.ok_button).performClick()
        val sent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, sent.action)
        assertEquals("https://example.org/app", sent.dataString)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun forcedUpdateInAppDownloadsTheApkAndInstallsItThroughTheFileProvider() {
        // The APK is served by the same stub server, so the download has a real target.
        val apk = server.baseUrl + "app.apk"
        val (activity, dialog) = launchFailing("error_code" to 526, "update_url" to apk, "is_update_in_app" to true)
        dialog.findViewById<TextView>(R.id.ok_button).performClick()
        val downloads = shadowOf(activity.getSystemService(DownloadManager::class.java))
        // OK must enqueue exactly one download instead of leaving the app.
        assertEquals(1, downloads.requestCount)
        val progress = ShadowDialog.getLatestDialog()
        assertTrue(progress.isShowing)
        // The progress label is only checked for its trailing percent sign.
        assertTrue(progress.findViewById<TextView>(R.id.tv_progress).text.endsWith("%"))
        assertFalse(activity.isFinishing)

        // Two seconds of main-looper time let the progress polling see the download finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertFalse(progress.isShowing)
        val install = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("content", install.data!!.scheme)
        // The installer gets a content URI under the app's provider authority, with read
        // permission granted through the flag checked below.
        assertEquals("com.soltelix.provider", install.data!!.authority)
        assertTrue(install.data!!.lastPathSegment!!.endsWith(".apk"))
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // Once the installer has been started, the app finishes.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aFailedUpdateDownloadTakesItsProgressDialogAway() {
        // Here pollDownloadProgress is called directly on a download the test enqueued itself,
        // with no error dialog involved.
        val activity = startApp(url = server.baseUrl).get()
        val downloads = activity.getSystemService(DownloadManager::class.java)
        val id = downloads.enqueue(DownloadManager.Request(Uri.parse(server.baseUrl + "app.apk")))
        val download = shadowOf(shadowOf(downloads).getRequest(id))
        // 10 of 100 bytes is 10%, so polling shows a progress dialog.
        download.totalSize = 100
        download.bytesSoFar = 10
        activity.pollDownloadProgress(id)
        val progress = ShadowDialog.getLatestDialog()
        assertTrue(progress.isShowing)

        // A failed status must dismiss the dialog on the next poll.
        download.status = DownloadManager.STATUS_FAILED
        activity.pollDownloadProgress(id)
        assertFalse(progress.isShowing)
    }
}
