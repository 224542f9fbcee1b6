package com.soltelix.testing

import android.app.Dialog
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.navigation.NavigationView
import com.soltelix.R
import com.soltelix.mainapp.main.MainActivity
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.Executors

/** The screen the user sees, once a second has let fragment transitions and their animations end. */
fun MainActivity.shownScreen() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    .let { supportFragmentManager.fragments.last { it.isVisible && it.view != null } }

/** Picks [item] of the side menu, as a tap on it does. */
fun MainActivity.chooseMenuItem(item: Int) = findViewById<NavigationView>(R.id.side_menu).menu.performIdentifierAction(item, 0)

/** The text of the view [id] of a dialog. */
fun Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()

/** The titles of the cards laid out in a list. */
fun RecyclerView.shownTitles() = (0 until childCount).mapNotNull { getChildAt(it).findViewById<TextView>(R.id.anime_name)?.text?.toString() }

/** Advances the main looper's clock by [millis], running what falls due. */
fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

/** Lays [view] out 720 pixels wide and as tall as its content. */
fun layOut(view: View) {
    view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
    view.layout(0, 0, 720, view.measuredHeight)
}

/** The [list] laid out and its row at [position]. */
fun row(list: RecyclerView, position: Int): View {
    layOut(list)
    return list.findViewHolderForAdapterPosition(position)!!.itemView
}

/** Runs [work] off the main thread, as Room requires. */
fun <T> onIo(work: () -> T): T = Executors.newSingleThreadExecutor().submit(work).get()

/** Pulls [layout] down far enough to refresh; Robolectric draws no frames, so the spinner's animation is ended here. */
fun pullToRefresh(layout: SwipeRefreshLayout) {
    val start = SystemClock.uptimeMillis()
    (0..11).forEach { step ->
        val action = when (step) { 0 -> MotionEvent.ACTION_DOWN; 11 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
        layout.dispatchTouchEvent(MotionEvent.obtain(start, start + step * 16L, action, layout.width / 2f, 10f + step * 60f, 0))
    }
    val spinner = (0 until layout.childCount).map { layout.getChildAt(it) }.first { it.animation != null }
    View::class.java.getDeclaredMethod("onAnimationEnd").apply { isAccessible = true }.invoke(spinner)
}
