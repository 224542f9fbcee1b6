/*
 * Robolectric tests of the favorites tab. `start` launches the app, saves three FavoriteEntity
 * rows through the Koin favoriteDao on IO, and opens the tab. The tests then change the DAO and
 * reload by switching tabs or by pulling to refresh. `showsInTurn` polls the grid until its titles
 * match, so the assertions wait out background loads instead of reading once.
 */
package com.soltelix.mainapp.main.favorites

import androidx.appcompat.widget.AppCompatSpinner
import androidx.recyclerview.widget.RecyclerView
import com.soltelix.R
import com.soltelix.base.ui.BottomNavigation
import com.soltelix.mainapp.main.MainActivity
import com.soltelix.mainapp.main.detail.DetailFragment
import com.soltelix.testing.launchApp
import com.soltelix.testing.onIo
import com.soltelix.testing.pullToRefresh
import com.soltelix.testing.shownScreen
import com.soltelix.testing.shownTitles
import com.soltelix.testing.tapTab
import com.soltelix.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import unnamed.ContentRepository
import unnamed.FavoriteEntity

/** The favorites tab: the titles kept on the device. */
@RunWith(RobolectricTestRunner::class)
class FavoritesTest {
    private lateinit var activity: MainActivity
    /**
     * Resolved from Koin on each access, so it is the DAO the launched app uses.
     */
    private val favorites get() = GlobalContext.get().get<ContentRepository>().favoriteDao

    private fun grid() = activity.shownScreen().requireView().findViewById<RecyclerView>(R.id.rcv_movies)

    /**
     * Polls until the grid shows exactly these titles in this order.
     */
    private fun showsInTurn(vararg names: String) = waitUntil { grid().shownTitles() == names.toList() }

    @Before
    fun start() {
        activity = launchApp()
        onIo {
            favorites.insert(FavoriteEntity(12, "Tin Knight", "Sub", "TV Series", null, 2020, 7.0f),
                FavoriteEntity(3, "Paper Comets", "Sub", "TV Series", null, 2018, 8.6f),
                FavoriteEntity(10, "Glass Garden", "Dub", "Movie", null, 2024, null))
        }
        activity.tapTab(BottomNavigation.Tab.FAVORITES_TAB)
    }

    @Test
    fun theKeptTitlesShowRefreshAndOpen() {
        // The default order follows the titles' ids: 3, 10, 12.
        showsInTurn("Paper Comets", "Glass Garden", "Tin Knight")
        onIo { favorites.delete(10) }
        // Leaving the tab and coming back reloads, so the deleted title is gone.
        activity.tapTab(BottomNavigation.Tab.HOME_TAB)
        activity.tapTab(BottomNavigation.Tab.FAVORITES_TAB)
        showsInTurn("Paper Comets", "Tin Knight")
        onIo { favorites.insert(FavoriteEntity(1, "Harbor Lights", "Sub", "Movie", null, 2021, 7.8f)) }
        pullToRefresh(activity.shownScreen().requireView().findViewById(R.id.refresh_data))
        // The pull reloads, and the new id 1 comes first.
        showsInTurn("Harbor Lights", "Paper Comets", "Tin Knight")

        // Row 1 is Paper Comets, which opens the detail screen with movie_id 3.
        grid().getChildAt(1).performClick()
        assertEquals(3, (activity.shownScreen() as DetailFragment).requireArguments().getInt("movie_id"))
    }

    @Test
    fun eachSortOrdersTheKeptTitles() {
        val spinner = activity.shownScreen().requireView().findViewById<AppCompatSpinner>(R.id.sort_condition_spinner)
        // Sort 1 is by year, newest first: 2024, 2020, 2018.
        spinner.setSelection(1)
        showsInTurn("Glass Garden", "Tin Knight", "Paper Comets")
        // Sort 2 is by rating, high to low: 8.6, then 7.0, then the title with no rating.
        spinner.setSelection(2)
        showsInTurn("Paper Comets", "Tin Knight", "Glass Garden")
        // Sort 3 is by name, A to Z.
        spinner.setSelection(3)
        showsInTurn("Glass Garden", "Paper Comets", "Tin Knight")
    }
}
