/*
 * Launches the app and waits for the home screen's popular row to fill. It then lays the window
 * out at 720x1280 pixels, which is the configured 360x640 dp at xhdpi's factor of 2. It records
 * the shown texts and a drawing of the screen. The expected titles come from the same ApiService
 * the app uses, so the test follows whatever the server returns.
 */
package com.soltelix.mainapp

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.soltelix.R
import com.soltelix.base.api.model.HomeMovies.Companion.MovieType
import com.soltelix.mainapp.main.home.HomeFragment
import com.soltelix.testing.launchApp
import com.soltelix.testing.texts
import com.soltelix.testing.waitUntil
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import unnamed.ApiService
import java.io.File

/**
 * The app's start, as README's start command runs it: the launcher activity under Robolectric,
 * through MainApplication and its Koin, against the API server. Writes what the home screen shows
 * to target/screenshots/home.txt and home.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStartTest {

    @Test
    fun launcherShowsTheHomeRowsThatTheServerReturns() {
        val activity = launchApp()
        val home = activity.supportFragmentManager.findFragmentByTag(HomeFragment.TAG) as HomeFragment
        // This is a blocking call on the test thread, and only the first two names are checked
        // later.
        val expected = GlobalContext.get().get<ApiService>()
            .getHomeMovies(MovieType.POPULAR.type, 1, 20).blockingFirst().data!!.map { it.movieName }
        // The adapter filling up is the sign that the app's own request has finished.
        waitUntil { (home.requireView().findViewById<RecyclerView>(R.id.rcv_popular).adapter?.itemCount ?: 0) > 0 }

        val root = activity.window.decorView
        // Measuring and laying out by hand gives the views sizes, so the draw below has something
        // to paint.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 720, 1280)
        // The same list of texts goes to the file, the console and the assertions.
        val shown = texts(home.requireView())
        val out = File("target/screenshots").apply { mkdirs() }
        File(out, "home.txt").writeText(shown.joinToString("\n"))
        val bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // PNG is lossless, so the quality value of 100 has no effect.
        File(out, "home.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Home screen shows:\n" + shown.joinToString("\n"))

        // The assertion message is the shown list, so a failure prints what was actually on
        // screen.
        assertTrue(shown.toString(), shown.contains(activity.getString(R.string.app_name)))
        // An empty server answer fails here instead of passing vacuously.
        assertTrue("$expected in $shown", expected.isNotEmpty() && shown.containsAll(expected.take(2)))
    }
}
