/*
 * Runs the search screen against a local ApiServer that each test instance starts as it is
 * constructed. @Before opens search from the home header with the app pointed at that server, and
 * @After stops it. The tests cover filtered search and paging, recovery after a failed page,
 * keyword history, and a blank keyword. Expected results come from the same API, so the screen is
 * compared with what the server returns for the same arguments.
 */
package com.soltelix.mainapp.main.search

import android.view.View
import android.widget.AutoCompleteTextView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.soltelix.R
import com.soltelix.base.ui.WiWiHeaderLayout
import com.soltelix.testing.startApp
import com.soltelix.testing.onIo
import com.soltelix.testing.shownScreen
import com.soltelix.testing.shownTitles
import com.soltelix.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import stubserver.ApiServer
import unnamed.ApiService
import unnamed.ContentRepository
import unnamed.FeatureViewModel

/** The search screen, opened from the home screen's header, against the API server. */
@RunWith(RobolectricTestRunner::class)
class SearchTest {
    private val server = ApiServer().start()
    private lateinit var search: SearchFragment
    private val api get() = GlobalContext.get().get<ApiService>()
    /**
     * Resolved with the search fragment as owner on every read.
     */
    private val viewModel get() = ViewModelProvider(search).get(FeatureViewModel::class.java)
    /**
     * Read through onIo at each access, so it reflects the search history table as it is at that
     * moment.
     */
    private val history get() = onIo { GlobalContext.get().get<ContentRepository>().localSource.searchHistoryDao().getAllHistory() }

    private fun <T : View> view(id: Int): T = search.requireView().findViewById(id)
    private fun spinner(id: Int) = view<AppCompatSpinner>(id)

    private fun searchFor(word: String) {
        view<AutoCompleteTextView>(R.id.edt_key_word).setText(word)
        view<View>(R.id.btn_search).performClick()
    }

    @Before
    fun openSearch() {
        val activity = startApp(url = server.baseUrl).get()
        // Header child 3 is the search button on the home screen.
        activity.shownScreen().requireView().findViewById<WiWiHeaderLayout>(R.id.header_toolbar).getChildAt(3).performClick()
        search = activity.shownScreen() as SearchFragment
    }

    @Test
    fun aKeyWordWithFiltersGivesTheMatchingTitlesPageByPage() {
        val categories = api.getCategories().blockingFirst().data!!
        // The category spinner holds one more entry than the API's categories, with a leading
        // entry at index 0. That is why Fantasy sits at 1 plus its index.
        waitUntil { spinner(R.id.spinner_category).adapter.count == categories.size + 1 }
        // The expected call below ties these indexes to their values: movie type 2 is "TV Series",
        // subtype 1 is "Sub", and sort 3 is "Name A-Z".
        spinner(R.id.spinner_movie_type).setSelection(2)
        spinner(R.id.spinner_sub_type).setSelection(1)
        spinner(R.id.spinner_category).setSelection(1 + categories.indexOf("Fantasy"))
        spinner(R.id.sort_condition_spinner).setSelection(3)
        searchFor("a")
        val list = view<RecyclerView>(R.id.rcv_movies)
        waitUntil { list.shownTitles().isNotEmpty() }
        assertEquals(api.search("a", "TV Series", "Sub", "Fantasy", "Name A-Z", 1, 20).blockingFirst().data!!.map { it.movieName },
            list.shownTitles())

        // Index 0 in each filter stands for no filter, matching the empty strings in the expected
        // call.
        listOf(R.id.spinner_movie_type, R.id.spinner_sub_type, R.id.spinner_category).forEach { spinner(it).setSelection(0) }
        searchFor("a")
        val all = api.search("a", "", "", "", "Name A-Z", 1, 20).blockingFirst().data!!.map { it.movieName }
        // Both the count and the visible rows are awaited, since the earlier filtered results may
        // still be on screen.
        waitUntil { list.adapter!!.itemCount == all.size && list.shownTitles() == all.take(list.childCount) }
        list.scrollBy(0, 5000)
        waitUntil { viewModel.searchLiveData.value?.currentPage == 2 }
        // After page 2 is requested, the list holds as many items as page one of the search.
        assertEquals(all.size, list.adapter!!.itemCount)
    }

    @After
    fun stop() = server.stop()

    @Test
    fun aFailedPageShowsTheErrorAndTheListAsksAgain() {
        searchFor("a")
        val list = view<RecyclerView>(R.id.rcv_movies)
        waitUntil { list.shownTitles().isNotEmpty() }
        // A failure map on the server makes the next request fail, and the screen shows an error
        // dialog. Once the map is cleared, scrolling up a little and back down asks for page 2
        // again, and it loads.
        server.failure = mapOf("error_code" to 500, "message" to "Down")
        list.scrollBy(0, 5000)
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        server.failure = null
        list.scrollBy(0, -10)
        list.scrollBy(0, 5000)
        waitUntil { viewModel.searchLiveData.value?.currentPage == 2 }
    }

    @Test
    fun eachSearchIsKeptOnceAndOfferedBack() {
        // Searching ember, glass, then ember again stores ember once. Its repeat gives it the
        // newest searchTime, so newest-first order is ember, glass.
        listOf("ember", "glass", "ember").forEach { word ->
            searchFor(word)
            waitUntil { viewModel.searchHistoryLiveData.value?.firstOrNull()?.keyword == word }
        }
        assertEquals(listOf("ember", "glass"), history.sortedByDescending { it.searchTime }.map { it.keyword })
        val offered = view<AutoCompleteTextView>(R.id.edt_key_word).adapter
        // The keyword field's suggestions offer the same two keywords in the same order.
        assertEquals(listOf("ember", "glass"), (0 until offered.count).map { offered.getItem(it) })
    }

    @Test
    fun aBlankKeyWordSearchesNothingAndShowsNoError() {
        // A keyword of only spaces searches nothing. Waiting for the categories first shows the
        // screen has loaded before checking that no result, no dialog and no history exist.
        searchFor("   ")
        waitUntil { viewModel.categoriesLiveData.value != null }
        assertNull(viewModel.searchLiveData.value)
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(emptyList<Any>(), history)
    }
}
