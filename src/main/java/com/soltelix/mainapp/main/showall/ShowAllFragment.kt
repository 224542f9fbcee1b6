/*
 * Lists every title of one home row page by page, or the device's watch history in one piece, in a
 * grid backed by HomeMovieAdapter. The row comes from the MOVIE_TYPE_KEY argument, and load
 * chooses between loadHistory and page requests for slot 0 of a FeatureViewModel taken from a Koin
 * scope of this fragment's own. Server pages and errors arrive through slot 0's LiveData, and the
 * history arrives through historyLiveData; each clears the refresh spinner. Pull-to-refresh, a
 * finished login sync and showing the history again all reload page 1.
 */
package com.soltelix.mainapp.main.showall

import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.soltelix.R
import com.soltelix.base.api.model.DataMovie
import com.soltelix.base.api.model.HomeMovies.Companion.MovieType
import com.soltelix.base.ui.BaseFragment
import com.soltelix.base.ui.WiWiHeaderLayout
import com.soltelix.mainapp.main.MainActivity
import com.soltelix.mainapp.main.home.HomeFragment
import com.soltelix.mainapp.main.home.HomeMovieAdapter
import com.soltelix.mainapp.main.home.openDetail
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import unnamed.FeatureViewModel
import unnamed.ShowAllObserver
import unnamed.UserDataViewModel
import unnamed.getKoinScope
import unnamed.getScopedViewModel

/**
 * Every title of one home row, page by page, or, for HISTORY, the titles watched on this device,
 * newest first.
 */
class ShowAllFragment : BaseFragment() {
    var mainActivity: MainActivity? = null
    /**
     * Taken from the activity, so it is the same instance that other fragments share.
     */
    private val mainViewModel: UserDataViewModel by sharedViewModel()
    private val koinScope = getKoinScope()
    /**
     * The view model is built on first use, which happens on the main thread when the observers
     * are registered in onActivityCreated.
     */
    private val viewModel: FeatureViewModel by lazy(LazyThreadSafetyMode.NONE) {
        koinScope.getScopedViewModel(this, FeatureViewModel::class, null, null)
    }

    var adapter: HomeMovieAdapter? = null
    /**
     * It stays empty when the argument is missing, and then neither a row's title nor the history
     * applies.
     */
    private var movieType = ""
    private var pageSize = 20
    private var columnCount = 3

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_list, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mainActivity = activity as MainActivity
        // The argument is read before anything that depends on the row type.
        movieType = arguments?.getString(MOVIE_TYPE_KEY).orEmpty()
        try {
            pageSize = resources.getInteger(R.integer.page_size)
            columnCount = resources.getInteger(R.integer.column_number)
        } catch (e: Resources.NotFoundException) {
            e.printStackTrace()
        }
        val isHistory = movieType == MovieType.HISTORY.type
        mainActivity?.setBottomNavHidden(true)
        (findCachedViewById(R.id.header_toolbar) as WiWiHeaderLayout).apply {
            // The title comes from the first HomeFragment row with this type; any type without a
            // row, the history included, falls back to the history title.
            val title = HomeFragment.ROWS.firstOrNull { it.type.type == movieType }?.title ?: R.string.history_title
            setHeaderTitle(getString(title))
            setOnBackClickListener(object : WiWiHeaderLayout.BackListener {
                override fun onBackClick() {
                    mainActivity?.onBackPressed()
                }
            })
        }
        // The local history is one list; a server row has more pages.
        val loadMore: ((Int) -> Unit)? = if (isHistory) null else { page -> load(page) }
        // With a null loadMore, binding the last history title never asks for another page.
        adapter = HomeMovieAdapter(requireContext(), { mainActivity?.openDetail(it) }, loadMore)
        (findCachedViewById(R.id.rcv_movies) as RecyclerView).also {
            it.layoutManager = GridLayoutManager(context, columnCount)
            it.adapter = adapter
        }
        val refresh = findCachedViewById(R.id.refresh_data) as SwipeRefreshLayout
        // Refresh reloads page 1 through the same path as the companion's handleRefresh.
        refresh.setOnRefreshListener { handleRefresh(this) }

        // A scoped view model of its own, so its first row holds this screen's pages.
        viewModel.homeMoviesLiveData[0].observe(viewLifecycleOwner, Observer {
            refresh.isRefreshing = false
            // A null currentPage becomes 0, which setMovies treats like page 1, so the list is
            // replaced.
            adapter?.setMovies(it.data.orEmpty(), it.currentPage ?: 0)
        })
        viewModel.homeErrorLiveData[0].observe(viewLifecycleOwner, Observer {
            refresh.isRefreshing = false
            // Clearing the flag lets the adapter ask for the failed page again when the last title
            // is bound.
            adapter?.isLoading = false
            mainActivity?.showErrorDialog(it)
        })
        viewModel.historyLiveData.observe(viewLifecycleOwner, Observer { history ->
            refresh.isRefreshing = false
            // The whole history is passed as page 1, so it replaces the list rather than being
            // appended.
            adapter?.setMovies(history.map {
                DataMovie(it.movieId, it.movieName, it.thumbnail, it.subType, it.movieType, it.releaseYear, it.rate)
            }, 1)
        })
        // A finished login sync may have brought another watch history.
        mainViewModel.syncCompleteLiveData.observe(viewLifecycleOwner, ShowAllObserver<Boolean>(1, this))
        // The first load is made after every observer is registered.
        load(1)
    }

    private fun load(page: Int) {
        // The history is loaded whole and ignores page; every other type asks for that page of
        // view model slot 0.
        if (movieType == MovieType.HISTORY.type) {
            viewModel.loadHistory()
        } else {
            viewModel.loadHomeMovies(0, movieType, page, pageSize)
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!isHidden) {
            // It uses the tag the fragment was added with, falling back to the class name when it
            // has none.
            mainActivity?.setCurrentFragmentTag(tag ?: TAG)
            mainActivity?.setBottomNavHidden(true)
            // Titles watched while another screen showed join the history.
            if (movieType == MovieType.HISTORY.type) load(1)
        }
    }

    companion object {
        val TAG: String = ShowAllFragment::class.java.name

        /** The argument holding the row's HomeMovies.Companion.MovieType value. */
        const val MOVIE_TYPE_KEY = "movie_type_key"

        /** Loads the first page again. */
        @JvmStatic
        fun handleRefresh(fragment: ShowAllFragment) {
            // Page 1 replaces the shown list when it arrives.
            fragment.load(1)
        }

        /** Asks for a rating in the app store. */
        @JvmStatic
        fun showRateDialog(fragment: ShowAllFragment) {
            // The activity may already be gone, and then nothing happens.
            fragment.mainActivity?.showRateDialog()
        }

        @JvmStatic
        fun openContact(fragment: ShowAllFragment) {
            // Opens the contact page in an app that handles web links; startActivity throws if no
            // such app exists.
            fragment.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/#contact-us")))
        }

        @JvmStatic
        fun navigateHome(fragment: ShowAllFragment) {
            // The switch to the home screen is left to the activity, found by HomeFragment's tag.
            fragment.mainActivity?.navigateToFragment(HomeFragment.TAG)
        }
    }
}
