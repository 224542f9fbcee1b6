/*
 * Robolectric tests of the downloaded-videos screen. Each test writes files into the public
 * Downloads/WiWiTV folder with chosen modification times, then opens the screen from the drawer
 * menu item and reads back the text of its rows. `start` launches the app before each test. `open`
 * sets `screen`, so `pull` needs `open` to have run. The files are compared as the screen names
 * them, without their extension.
 */
package com.soltelix.mainapp.main.download

import android.os.Environment
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.soltelix.R
import com.soltelix.mainapp.main.MainActivity
import com.soltelix.testing.chooseMenuItem
import com.soltelix.testing.launchApp
import com.soltelix.testing.pullToRefresh
import com.soltelix.testing.shownScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** The downloaded videos the drawer opens: the episodes the detail screen saved in Downloads/WiWiTV. */
@RunWith(RobolectricTestRunner::class)
class DownloadListTest {
    private lateinit var activity: MainActivity
    private lateinit var screen: DownloadListFragment
    /**
     * Robolectric's public Downloads directory; `saved` creates the subfolder on first use.
     */
    private val folder = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "WiWiTV")

    /**
     * The last-modified time set here is what decides the newest-first order.
     */
    private fun saved(name: String, at: Long) = File(folder.apply { mkdirs() }, name).apply { writeText("video"); setLastModified(at) }

    /**
     * Reads the screen currently shown, each row as a TextView.
     */
    private fun shown() = (activity.shownScreen().requireView().findViewById<RecyclerView>(R.id.rcv_movies))
        .let { list -> (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() } }

    private fun pull() = screen.requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_data).also { pullToRefresh(it) }

    private fun open() {
        activity.chooseMenuItem(R.id.menu_video_downloaded)
        screen = activity.shownScreen() as DownloadListFragment
    }

    @Before
    fun start() {
        activity = launchApp()
    }

    @Test
    fun theSavedEpisodesAreListedNewestFirst() {
        saved("Paper_Comets_Ep_1_100.mp4", 100_000)
        saved("Salt_and_Ember_Ep_2_300.mp4", 300_000)
        // A newer .part file next to a finished video is left out of the list.
        saved("Salt_and_Ember_Ep_2_300.mp4.part", 400_000)
        open()
        // Ordered by modification time, 300_000 before 100_000, with .mp4 dropped from the names.
        assertEquals(listOf("Salt_and_Ember_Ep_2_300", "Paper_Comets_Ep_1_100"), shown())
    }

    @Test
    fun aPullReloadsOnlyAnEmptyListAndShowingAgainReadsTheFolder() {
        open()
        saved("Paper_Comets_Ep_1_100.mp4", 100_000)
        // The list is empty, so the pull reloads and finds the file, and refreshing has stopped by
        // the time this returns.
        assertFalse(pull().isRefreshing)
        assertEquals(listOf("Paper_Comets_Ep_1_100"), shown())

        saved("Salt_and_Ember_Ep_2_300.mp4", 300_000)
        // The list already has a row, so this pull does not read the folder and the new file stays
        // hidden.
        assertFalse(pull().isRefreshing)
        assertEquals(listOf("Paper_Comets_Ep_1_100"), shown())

        // Leaving for Home and opening the screen again reads the folder anew, so both files show.
        activity.chooseMenuItem(R.id.menu_home)
        open()
        assertEquals(listOf("Salt_and_Ember_Ep_2_300", "Paper_Comets_Ep_1_100"), shown())
    }
}
