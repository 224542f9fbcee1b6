/*
 * Builds the home screen: seven horizontal rows of titles, one per ROWS entry, plus a movie-event
 * row. For each row it creates a HomeMovieAdapter whose page callback calls
 * FeatureViewModel.loadHomeMovies with that row's section, and it observes that section's movie
 * and error LiveData. The adapters are then stored in fields by index. loadHome fetches page 1 of
 * every row and the event, both at start and on pull-to-refresh. Tapping a title opens its detail
 * screen, and tapping a row header opens a show-all screen for that type.
 */
package com.soltelix.mainapp.main.home

import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.soltelix.R
import com.soltelix.base.api.model.Error
import com.soltelix.base.api.model.HomeMovies.Companion.MovieType
import com.soltelix.base.ui.BaseFragment
import com.soltelix.base.ui.BottomNavigation
import com.soltelix.base.ui.WiWiHeaderLayout
import com.soltelix.mainapp.main.MainActivity
import com.soltelix.mainapp.main.detail.DetailFragment
import com.soltelix.mainapp.main.showall.ShowAllFragment
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.FeatureViewModel
import unnamed.HomeFragmentObserver
import unnamed.HomeMoviesObserver
import unnamed.MenuClickListener
import unnamed.MovieEventObserver
import unnamed.SearchClickListener

class HomeFragment : BaseFragment() {
    var mainActivity: MainActivity? = null
    private val viewModel: FeatureViewModel by viewModel()

    /**
     * These stay null until onActivityCreated assigns them by index, in the order of ROWS.
     */
    var recentReleaseAdapter: HomeMovieAdapter? = null
    var popularAdapter: HomeMovieAdapter? = null
    var topRateAdapter: HomeMovieAdapter? = null
    var dubAdapter: HomeMovieAdapter? = null
    var ongoingAdapter: HomeMovieAdapter? = null
    var recentAddedAdapter: HomeMovieAdapter? = null
    var chineseAdapter: HomeMovieAdapter? = null

    /** The movie event's list. */
    var movieEventAdapter: HomeMovieAdapter? = null

    /**
     * Items per page asked of the server: 20 unless the page_size integer resource is found.
     */
    private var pageSize = 20

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mainActivity = activity as MainActivity
        // A missing resource is only logged, which leaves the default of 20.
        try {
            pageSize = resources.getInteger(R.integer.page_size)
        } catch (e: Resources.NotFoundException) {
            e.printStackTrace()
        }
        mainActivity?.setBottomNavHidden(false)
        (findCachedViewById(R.id.header_toolbar) as WiWiHeaderLayout).apply {
            setHeaderTitle(getString(R.string.app_name))
            setOnMenuClickListener(MenuClickListener(this@HomeFragment))
            setOnSearchClickListener(SearchClickListener(this@HomeFragment))
        }

        // section is the index in ROWS, and it picks both the view model's LiveData slot and the
        // adapter field below; for example, section 3 is DUBBED, its pages load with type dubbed,
        // and it lands in dubAdapter.
        val adapters = ROWS.mapIndexed { section, row ->
            val adapter = HomeMovieAdapter(requireContext(), { mainActivity?.openDetail(it) }) { page ->
                viewModel.loadHomeMovies(section, row.type.type, page, pageSize)
            }
            showInRow(row.listId, adapter)
            // findCachedViewById returns null when the layout has no such header, and the row then
            // gets no click.
            findCachedViewById(row.headerId)?.setOnClickListener { openShowAll(row.type.type) }
            viewModel.homeMoviesLiveData[section].observe(viewLifecycleOwner, HomeMoviesObserver<Any>(section, this))
            viewModel.homeErrorLiveData[section].observe(viewLifecycleOwner, HomeFragmentObserver<Error>(section, this))
            // HomeFragmentObserver's index 0 clears no adapter, so this row's own error does.
            if (section == 0) viewModel.homeErrorLiveData[0].observe(viewLifecycleOwner) { adapter.isLoading = false }
            adapter
        }
        // These indices follow ROWS; reordering ROWS without changing them would store an adapter
        // in another row's field.
        recentReleaseAdapter = adapters[0]
        popularAdapter = adapters[1]
        topRateAdapter = adapters[2]
        dubAdapter = adapters[3]
        ongoingAdapter = adapters[4]
        recentAddedAdapter = adapters[5]
        chineseAdapter = adapters[6]

        // Built without a page callback, unlike the row adapters.
        movieEventAdapter = HomeMovieAdapter(requireContext(), { mainActivity?.openDetail(it) })
        showInRow(R.id.rcv_movie_event, movieEventAdapter!!)
        viewModel.movieEventLiveData.observe(viewLifecycleOwner, MovieEventObserver<Any>(this))
        // The shared errorLiveData goes to HomeFragmentObserver as section 0.
        viewModel.errorLiveData.observe(viewLifecycleOwner, HomeFragmentObserver<Error>(0, this))

        (findCachedViewById(R.id.refresh_data) as SwipeRefreshLayout).setOnRefreshListener { loadHome() }
        // The initial load; pull-to-refresh makes the same call.
        loadHome()
    }

    private fun showInRow(listId: Int, adapter: HomeMovieAdapter) {
        (findCachedViewById(listId) as RecyclerView).also {
            it.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            it.adapter = adapter
        }
    }

    /** Every row's first page, and the movie event. */
    private fun loadHome() {
        // Always page 1, so a refresh starts every row from its first page.
        ROWS.forEachIndexed { section, row -> viewModel.loadHomeMovies(section, row.type.type, 1, pageSize) }
        viewModel.loadMovieEvent()
    }

    /**
     * movieType is a MovieType.type string, passed to ShowAllFragment as an argument.
     */
    private fun openShowAll(movieType: String) {
        val fragment = ShowAllFragment().also {
            it.arguments = Bundle().apply { putString(ShowAllFragment.MOVIE_TYPE_KEY, movieType) }
        }
        // One show-all screen per type, so that each keeps its own list.
        mainActivity?.navigateToFragment("${ShowAllFragment.TAG}_$movieType", fragment, true)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // On each reshow this screen reports itself as current, shows the bottom bar and asks for
        // the Home tab to be marked.
        if (!isHidden) {
            mainActivity?.setCurrentFragmentTag(TAG)
            mainActivity?.setBottomNavHidden(false)
            mainActivity?.selectBottomTab(BottomNavigation.Tab.HOME_TAB)
        }
    }

    /** A home row: its type on the server, its header, its list and its title. */
    class Row(val type: MovieType, val headerId: Int, val listId: Int, val title: Int)

    companion object {
        /**
         * The class's full name, passed to setCurrentFragmentTag when the screen shows.
         */
        val TAG: String = HomeFragment::class.java.name

        /** In the section order of HomeMoviesObserver and HomeFragmentObserver. */
        val ROWS = listOf(
            Row(MovieType.RECENT_RELEASE, R.id.recent_release, R.id.rcv_recent_release, R.string.home_recent_release),
            Row(MovieType.POPULAR, R.id.popular, R.id.rcv_popular, R.string.home_popular),
            Row(MovieType.TOP_RATED, R.id.top_rate, R.id.rcv_top_rate, R.string.home_top_rate),
            Row(MovieType.DUBBED, R.id.dub, R.id.rcv_dub, R.string.home_dub),
            Row(MovieType.ONGOING, R.id.ongoing, R.id.rcv_ongoing, R.string.home_ongoing),
            Row(MovieType.RECENT_ADDED, R.id.recent_added, R.id.rcv_recent_added, R.string.home_recent_added),
            Row(MovieType.CHINESE, R.id.chinese, R.id.rcv_chinese, R.string.home_chinese)
        )
    }
}

/** Opens a title's detail screen, after an interstitial when one is due. */
fun MainActivity.openDetail(movieId: Int) {
    // The tag comes from DetailFragment.createTag, and the same tag is handed to the new fragment.
    val fragmentTag = DetailFragment.createTag(movieId)
    navigateWithAd(fragmentTag, DetailFragment.newInstance(movieId, fragmentTag))
}
