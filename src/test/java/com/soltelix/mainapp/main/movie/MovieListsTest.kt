/*
 * Checks the movies, series and dub tabs of the bottom bar against the API's own search results.
 * Each list must hold exactly as many items as the matching search and show the same titles in
 * order. The series tab also loads a second page on scroll and re-sorts from its spinner. The dub
 * tab has no spinner, reloads on pull-to-refresh, and opens the detail screen for a tapped row.
 */
package com.soltelix.mainapp.main.movie

import android.view.View
import androidx.appcompat.widget.AppCompatSpinner
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.soltelix.R
import com.soltelix.base.ui.BottomNavigation
import com.soltelix.mainapp.main.MainActivity
import com.soltelix.mainapp.main.detail.DetailFragment
import com.soltelix.mainapp.main.dub.DubFragment
import com.soltelix.mainapp.main.series.SeriesFragment
import com.soltelix.testing.launchApp
import com.soltelix.testing.pullToRefresh
import com.soltelix.testing.shownScreen
import com.soltelix.testing.shownTitles
import com.soltelix.testing.tapTab
import com.soltelix.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import unnamed.ApiService
import unnamed.DubViewModel

/** The movies, series and dub tabs of the bottom bar, against the API server's search. */
@RunWith(RobolectricTestRunner::class)
class MovieListsTest {
    private val api get() = GlobalContext.get().get<ApiService>()

    /**
     * Runs the API search with an empty keyword and category and a page size of 20, returning only
     * the title names. An empty sort or subtype leaves that filter unset.
     */
    private fun search(type: String, subType: String = "", sort: String = "", page: Int = 1) =
        api.search("", type, subType, "", sort, page, 20).blockingFirst().data!!.map { it.movieName }

    private fun MainActivity.openTab(tab: BottomNavigation.Tab): RecyclerView {
        tapTab(tab)
        val list = shownScreen().requireView().findViewById<RecyclerView>(R.id.rcv_movies)
        waitUntil { list.shownTitles().isNotEmpty() }
        return list
    }

    /**
     * Only laid-out rows can be read, so the total count is compared first and then the visible
     * slice. For example, if the first visible row is adapter position 18 and four rows are shown,
     * titles 18 to 21 of the expected list are compared.
     */
    private fun assertShows(expected: List<String?>, list: RecyclerView) {
        assertEquals(expected.size, list.adapter!!.itemCount)
        val first = list.getChildAdapterPosition(list.getChildAt(0))
        assertEquals(expected.drop(first).take(list.shownTitles().size), list.shownTitles())
    }

    @Test
    fun eachTabShowsItsTypePageByPageRefreshesAndOpensATitle() {
        val activity = launchApp()
        // The movies tab is expected to start sorted by "Most viewed".
        assertShows(search("Movie", sort = "Most viewed"), activity.openTab(BottomNavigation.Tab.MOVIE_TAB))

        val series = activity.openTab(BottomNavigation.Tab.SERIES_TAB)
        val screen = activity.shownScreen() as SeriesFragment
        assertShows(search("TV Series", sort = "Most viewed"), series)
        // A 5000-pixel scroll reaches the end of the list and makes the view model request page 2.
        // The list is then checked again against page one of the search.
        series.scrollBy(0, 5000)
        waitUntil { screen.seriesViewModel.seriesLiveData.value?.currentPage == 2 }
        assertShows(search("TV Series", sort = "Most viewed"), series)
        // Spinner index 3 is expected to be the "Name A-Z" sort. The wait compares the first shown
        // title with that search's first result.
        screen.requireView().findViewById<AppCompatSpinner>(R.id.sort_condition_spinner).setSelection(3)
        waitUntil { series.shownTitles().firstOrNull() == search("TV Series", sort = "Name A-Z").first() }
        assertShows(search("TV Series", sort = "Name A-Z"), series)

        val dub = activity.openTab(BottomNavigation.Tab.DUB_TAB)
        // The dub tab matches a search with subtype "Dub", an empty type and the default sort.
        assertShows(search("", "Dub"), dub)
        assertNull(activity.shownScreen().view!!.findViewById<View>(R.id.sort_condition_spinner))
        val dubModel = ViewModelProvider(activity.shownScreen() as DubFragment).get(DubViewModel::class.java)
        // The current value is kept so the refresh wait can use !== and catch a newly posted list
        // even when its contents equal the old one.
        val shown = dubModel.dubMovies.value
        pullToRefresh(activity.shownScreen().requireView().findViewById(R.id.refresh_data))
        waitUntil { dubModel.dubMovies.value !== shown && dub.shownTitles().isNotEmpty() }
        assertShows(search("", "Dub"), dub)

        dub.getChildAt(1).performClick()
        val detail = activity.shownScreen() as DetailFragment
        // The tapped row is child 1 of an unscrolled list, so its movie_id argument must equal the
        // id of the second search result.
        assertEquals(api.search("", "", "Dub", "", "", 1, 20).blockingFirst().data!![1].id, detail.requireArguments().getInt("movie_id"))
    }
}
