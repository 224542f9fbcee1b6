/*
 * Checks that outside links and notification extras open a title's detail screen in MainActivity,
 * both at a cold start through startApp and while running through newIntent. resolved asks the
 * package manager which activity claims a browsable URL. shownTitle and details read the fragment
 * manager for the visible screen's "movie_id" and for how many DetailFragment instances have been
 * added.
 */
package com.soltelix.mainapp.main

import android.content.Intent
import android.net.Uri
import com.soltelix.mainapp.main.detail.DetailFragment
import com.soltelix.mainapp.main.home.HomeFragment
import com.soltelix.testing.startApp
import com.soltelix.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Links and notification extras that open a title. */
@RunWith(RobolectricTestRunner::class)
class IntentTest {

    /**
     * Builds a view intent for the watch path with [id] as its last segment; the id is not checked
     * here, so non-numeric ones can be sent.
     */
    private fun link(id: String) = Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/watch/$id"))

    /** The activity a link from outside the app (a browser's, so BROWSABLE) resolves to, if any. */
    private fun resolved(url: String) = RuntimeEnvironment.getApplication().packageManager.queryIntentActivities(
        Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE), 0).singleOrNull()?.activityInfo?.name

    /** The title the shown screen is the detail of, or null for another screen; no other screen shows. */
    private fun shownTitle(activity: MainActivity): Int? {
        val visible = activity.supportFragmentManager.fragments.filter { it.isVisible }
        // Fails unless exactly one fragment is visible, so a screen left showing underneath cannot
        // pass unnoticed.
        assertEquals(1, visible.size)
        return (visible.single() as? DetailFragment)?.requireArguments()?.getInt("movie_id")
    }

    private fun details(activity: MainActivity) = activity.supportFragmentManager.fragments.count { it is DetailFragment }

    @Test
    fun linkOpensTheMovieAtStartAndWhileRunning() {
        // The watch and cast-join paths are claimed by MainActivity, while an anchor link matches
        // no browsable filter and resolves to null.
        assertEquals(MainActivity::class.java.name, resolved("https://app.example/watch/3"))
        assertEquals(MainActivity::class.java.name, resolved("https://castvideos.com/cast/join"))
        assertNull(resolved("https://app.example/#contact-us"))
        val controller = startApp(intent = link("3"))
        assertEquals(3, shownTitle(controller.get()))
        // A link while running adds a second detail screen on top of the first, so the count
        // reaches 2.
        controller.newIntent(link("5"))
        waitUntil { details(controller.get()) == 2 }
        assertEquals(5, shownTitle(controller.get()))
    }

    @Test
    fun notificationExtrasOpenTheMovieExceptTheOneOpen() {
        val controller = startApp()
        val activity = controller.get()
        controller.newIntent(Intent().putExtra("notification_movie_id", 2))
        waitUntil { MainActivity.getViewModel(activity).appPreferences.getCurrentMovieId() == 2 }
        assertEquals(2, shownTitle(activity))
        // Title 2 sent again, as an int extra or in its string push form, must not add a screen;
        // waitUntil with true only lets pending work run before counting.
        controller.newIntent(Intent().putExtra("notification_movie_id", 2))
        controller.newIntent(Intent().putExtra("push_movie_id", "2"))
        waitUntil { true }
        assertEquals(1, details(activity))

        controller.newIntent(Intent().putExtra("push_movie_id", "4"))
        waitUntil { details(activity) == 2 }
        assertEquals(4, shownTitle(activity))
    }

    @Test
    fun aNonNumericIdOpensNothing() {
        // An id that is not a number, in a link or a push extra, adds no detail and leaves Home
        // current.
        val controller = startApp(intent = link("trailer"))
        controller.newIntent(Intent().putExtra("push_movie_id", "abc"))
        waitUntil { true }
        assertEquals(0, details(controller.get()))
        assertEquals(HomeFragment.TAG, controller.get().currentFragmentTag)
    }
}
