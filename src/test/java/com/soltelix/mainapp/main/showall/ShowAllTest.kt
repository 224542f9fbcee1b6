/*
 * Puts watch-history rows into the local database and opens the history screen from the drawer.
 * The rows must be listed newest first by watch time. The screen is then left and reopened after
 * another row is added; the same fragment instance must return and show the new row first.
 */
package com.soltelix.mainapp.main.showall

import com.soltelix.R
import com.soltelix.testing.chooseMenuItem
import com.soltelix.testing.launchApp
import com.soltelix.testing.onIo
import com.soltelix.testing.shownScreen
import com.soltelix.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import unnamed.ContentRepository
import unnamed.MovieHistory

/** The watch history the drawer opens: a show-all screen of the titles watched on this device. */
@RunWith(RobolectricTestRunner::class)
class ShowAllTest {
    /**
     * Lazy, so the app launches on first use, which comes after the first three rows are inserted.
     */
    private val activity by lazy { launchApp() }

    /**
     * Inserts a history row whose last value before the trailing 0 is the watch time the list is
     * ordered by.
     */
    private fun watched(id: Int, name: String, at: Long) = onIo {
        GlobalContext.get().get<ContentRepository>().movieHistoryDao.insert(MovieHistory(id, name, "Sub", "Movie", null, 2020, "1", null, at, 0))
    }

    @Test
    fun historyListsTheWatchedTitlesNewestFirst() {
        watched(8, "The Quiet Signal", 1_000)
        watched(3, "Paper Comets", 3_000)
        watched(5, "Jade River Tales", 2_000)
        activity.chooseMenuItem(R.id.menu_history)
        val history = activity.shownScreen() as ShowAllFragment
        waitUntil { history.adapter!!.itemCount == 3 }
        // Watch times 3000, 2000 and 1000 give this order.
        assertEquals(listOf("Paper Comets", "Jade River Tales", "The Quiet Signal"), history.adapter!!.movies.map { it.movieName })

        activity.chooseMenuItem(R.id.menu_home)
        activity.shownScreen()
        watched(2, "Iron Orchard", 4_000)
        activity.chooseMenuItem(R.id.menu_history)
        // Reopening history returns the same fragment, which still reloads: the row watched at
        // 4000 becomes first.
        assertEquals(history, activity.shownScreen())
        waitUntil { history.adapter!!.itemCount == 4 }
        assertEquals("Iron Orchard", history.adapter!!.movies[0].movieName)
    }
}
