/*
 * Starts the iframe player activity under Robolectric with a movie URL and a type extra, the way
 * the detail screen starts it. It then checks what the player's WebView received, the confirm
 * dialog on back, the timed close, and how netu links and blank URLs are handled. Each check
 * builds a fresh activity through start and reads the WebView's shadow for the last URL or the
 * last data it was given.
 */
package com.soltelix.mainapp.main.ifameplayer

import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.soltelix.R
import com.soltelix.testing.TestServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The iframe player, started as the detail screen starts it for an iframe server. */
@RunWith(RobolectricTestRunner::class)
class IframePlayerActivityTest {

    /**
     * Builds the activity with both extras and runs it through setup(), which creates, starts and
     * resumes it, then returns the live activity. The URL may be null, and the type is always "TV
     * Series" here.
     */
    private fun start(url: String?) = Robolectric.buildActivity(IframePlayerActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), IframePlayerActivity::class.java)
            .putExtra("key_movie_url", url).putExtra("key_movie_type", "TV Series")).setup().get()

    private fun IframePlayerActivity.web() = shadowOf(findViewById<WebView>(R.id.webview_video))

    private fun IframePlayerActivity.errorLabel() = findViewById<TextView>(R.id.tv_error_load_video).visibility

    @Test
    fun theIframePlayerLoadsTheUrlAsksBeforeLeavingAndClosesAfterTenMinutes() {
        val player = start(TestServer.baseUrl + "embed/3/1")
        assertEquals(TestServer.baseUrl + "embed/3/1", player.web().lastLoadedUrl)
        assertEquals(View.GONE, player.errorLabel())

        // Back does not finish the player at once. It shows a dialog whose cancel button leaves
        // the activity running and whose ok button finishes it.
        player.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.btn_cancel).performClick()
        assertFalse(player.isFinishing)
        player.onBackPressed()
        dialog.findViewById<View>(R.id.btn_ok).performClick()
        assertTrue(player.isFinishing)

        val left = start(TestServer.baseUrl + "embed/3/2")
        // Nine minutes of main-looper time must leave the player open, and one more minute must
        // close it. This pins the close to the ten-minute mark rather than to anything earlier.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9))
        assertFalse(left.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        assertTrue(left.isFinishing)
    }

    @Test
    fun aNetuLinkIsWrappedInAnIframeAndABlankUrlShowsTheErrorLabel() {
        // The URL carries an ampersand and double quotes. The expected src shows they reach the
        // page as &amp; and &quot; inside an iframe that is loaded as data, while nothing is
        // loaded by URL.
        val netu = start("https://netu.tv/watch_video.php?v=a&b=\"c\"")
        assertNull(netu.web().lastLoadedUrl)
        val page = netu.web().lastLoadData.data
        assertTrue(page, page.startsWith("<iframe") && page.contains("src=\"https://netu.tv/watch_video.php?v=a&amp;b=&quot;c&quot;\""))

        // A URL made only of a space counts as blank: the error label shows and the WebView loads
        // nothing.
        val blank = start(" ")
        assertEquals(View.VISIBLE, blank.errorLabel())
        assertNull(blank.web().lastLoadedUrl)
    }
}
