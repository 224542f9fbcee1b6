/*
 * Robolectric tests of the home screen against the test API server. `start` launches the app and
 * keeps the HomeFragment shown first. Each row's adapter is compared with the titles ApiService
 * returns when called directly with blockingFirst, page size 20. Some tests push values by hand
 * into the FeatureViewModel's LiveData to drive the hide, show and error paths. The `viewModel`
 * getter asks ViewModelProvider with `home` as owner, so it returns the instance held in that
 * fragment's store.
 */
package com.soltelix.mainapp.main.home

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.soltelix.R
import com.soltelix.base.api.model.Error
import com.soltelix.base.api.model.HomeMovies
import com.soltelix.base.api.model.MovieEventData
import com.soltelix.mainapp.main.MainActivity
import com.soltelix.mainapp.main.detail.DetailFragment
import com.soltelix.mainapp.main.showall.ShowAllFragment
import com.soltelix.testing.launchApp
import com.soltelix.testing.pullToRefresh
import com.soltelix.testing.shownScreen
import com.soltelix.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import unnamed.ApiService
import unnamed.FeatureViewModel

/** The home screen as the launcher opens it, against the API server. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private lateinit var activity: MainActivity
    private lateinit var home: HomeFragment
    private val api get() = GlobalContext.get().get<ApiService>()
    private val viewModel get() = ViewModelProvider(home).get(FeatureViewModel::class.java)

    private fun <T : View> view(id: Int): T = home.requireView().findViewById(id)
    private fun row(listId: Int) = view<RecyclerView>(listId).adapter as HomeMovieAdapter
    /**
     * Fetches one page straight from the API for comparison.
     */
    private fun titles(type: String, page: Int = 1) = api.getHomeMovies(type, page, 20).blockingFirst().data!!.map { it.movieName }

    @Before
    fun start() {
        activity = launchApp()
        home = activity.shownScreen() as HomeFragment
    }

    @Test
    fun rowsLoadPageByPageRefreshAndOpenTitlesAndShowAll() {
        // ROWS pairs each list's view id with its content type; the type's name is the assertion
        // message.
        for (section in HomeFragment.ROWS) {
            waitUntil { row(section.listId).itemCount > 0 }
            assertEquals(section.type.name, titles(section.type.type), row(section.listId).movies.map { it.movieName })
        }
        val popular = row(R.id.rcv_popular)
        // Scrolling to the last item makes the row ask for page 2, and the row then holds page 1
        // followed by page 2.
        view<RecyclerView>(R.id.rcv_popular).scrollToPosition(popular.itemCount - 1)
        waitUntil { popular.currentPage == 2 }
        assertEquals(titles("popular") + titles("popular", 2), popular.movies.map { it.movieName })

        // An empty page pushed into the seventh row's data hides the chinese section.
        viewModel.homeMoviesLiveData[6].value = HomeMovies(emptyList(), 1)
        assertEquals(View.GONE, view<View>(R.id.chinese).visibility)
        pullToRefresh(view(R.id.refresh_data))
        // Waits for both the refilled row and the end of refreshing before checking the section.
        waitUntil { row(R.id.rcv_chinese).itemCount > 0 && !view<SwipeRefreshLayout>(R.id.refresh_data).isRefreshing }
        assertEquals(View.VISIBLE, view<View>(R.id.chinese).visibility)

        // The top-rated header opens ShowAllFragment, tagged with its TAG plus "_top_rated".
        view<View>(R.id.top_rate).performClick()
        val showAll = activity.shownScreen() as ShowAllFragment
        assertEquals("${ShowAllFragment.TAG}_top_rated", showAll.tag)
        waitUntil { showAll.adapter!!.itemCount > 0 }
        showAll.requireView().findViewById<RecyclerView>(R.id.rcv_movies).scrollToPosition(showAll.adapter!!.itemCount - 1)
        waitUntil { showAll.adapter!!.currentPage == 2 }
        assertEquals(titles("top_rated"), showAll.adapter!!.movies.map { it.movieName })
        // Back returns to the same HomeFragment instance.
        activity.onBackPressed()
        assertEquals(home, activity.shownScreen())

        view<RecyclerView>(R.id.rcv_dub).getChildAt(0).performClick()
        // The first dub tile opens the detail screen with that title's id.
        assertEquals(row(R.id.rcv_dub).movies[0].id, (activity.shownScreen() as DetailFragment).requireArguments().getInt("movie_id"))
    }

    @Test
    fun theMovieEventShowsAsTheServerSetsItOrHides() {
        // The event is fetched straight from the API so its title, colours and titles can be
        // compared.
        val event = api.getMovieEvents().blockingFirst()
        waitUntil { row(R.id.rcv_movie_event).itemCount > 0 }
        assertEquals(View.VISIBLE, view<View>(R.id.movie_event_content).visibility)
        assertEquals(event.title, view<TextView>(R.id.movie_event_title).text.toString())
        assertEquals(Color.parseColor(event.titleColor), view<TextView>(R.id.movie_event_title).currentTextColor)
        // The colour strings from the event are parsed with Color.parseColor and compared with the
        // text colour and the background's ColorDrawable.
        assertEquals(Color.parseColor(event.bgValue), (view<View>(R.id.movie_event_bg).background as ColorDrawable).color)
        assertEquals(event.data!!.map { it.id }, row(R.id.rcv_movie_event).movies.map { it.id })
        viewModel.movieEventLiveData.value = MovieEventData(true, null, null, null, null, null)
        viewModel.movieEventLiveData.value = MovieEventData(false, "Hidden", null, null, null, null)
        // After an event whose first value is false, the whole event section is gone.
        assertEquals(View.GONE, view<View>(R.id.movie_event_content).visibility)
    }

    @Test
    fun aFailedPageLetsTheRowAskAgainAndShowsTheError() {
        HomeFragment.ROWS.forEachIndexed { section, it ->
            waitUntil { row(it.listId).itemCount > 0 }
            // The row is marked as loading, as though a page had been requested.
            row(it.listId).isLoading = true
            viewModel.homeErrorLiveData[section].value = Error(500, "Server down")
            // An error for the row at the same index clears isLoading, so scrolling can ask for
            // the page again.
            assertFalse(it.type.name, row(it.listId).isLoading)
        }
        // The error dialog shows the message of the last error posted.
        assertEquals("Server down", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.description).text.toString())
    }
}
