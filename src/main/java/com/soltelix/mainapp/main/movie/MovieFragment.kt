/*
 * Shows the movies tab as a grid of titles from FeatureViewModel.search, always with an empty key
 * word and the MOVIE_TYPE filter, in the order the sort spinner shows. onActivityCreated reads the
 * page size and column count, wires the header, the grid's MovieAdapter, the sort spinner and
 * pull-to-refresh, registers the search and error observers and then calls reload. reload clears
 * the grid, shows its loading row and asks for page 1. Later page numbers come from the adapter's
 * onLoadMore, and every request reads the spinner's sort at the moment it is made.
 */
package com.soltelix.mainapp.main.movie

import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatSpinner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.soltelix.R
import com.soltelix.base.api.model.SearchData
import com.soltelix.base.ui.BaseFragment
import com.soltelix.base.ui.BottomNavigation
import com.soltelix.base.ui.WiWiHeaderLayout
import com.soltelix.mainapp.main.MainActivity
import com.soltelix.mainapp.main.home.openDetail
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.FeatureViewModel
import unnamed.MenuClickListener
import unnamed.MovieAdapter
import unnamed.MovieListObserver
import unnamed.MoviePageErrorObserver
import unnamed.SearchClickListener
import unnamed.SortConditionSelectedListener
import unnamed.ViewUtils

/** The movies tab: every movie from the search endpoint, in the chosen order, page by page. */
class MovieFragment : BaseFragment() {
    private var mainActivity: MainActivity? = null
    private val viewModel: FeatureViewModel by viewModel()
    var adapter: MovieAdapter? = null

    /**
     * Fallbacks: if either resource is missing, the catch below keeps these values, and the grid
     * is built with whatever columnCount holds after the try.
     */
    private var pageSize = 20
    private var columnCount = 3

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_movie, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The cast throws unless the host is MainActivity, so this fragment can only live inside
        // that activity.
        mainActivity = activity as MainActivity
        try {
            pageSize = resources.getInteger(R.integer.page_size)
            columnCount = resources.getInteger(R.integer.column_number)
        } catch (e: Resources.NotFoundException) {
            e.printStackTrace()
        }
        mainActivity?.setBottomNavHidden(false)
        (findCachedViewById(R.id.header_toolbar) as WiWiHeaderLayout).apply {
            setHeaderTitle(getString(R.string.tab_movie))
            setOnMenuClickListener(MenuClickListener(this@MovieFragment))
            setOnSearchClickListener(SearchClickListener(this@MovieFragment))
        }
        val recyclerView = findCachedViewById(R.id.rcv_movies) as RecyclerView
        // This runs after the try block, so the grid gets the resource's column count when it
        // exists.
        recyclerView.layoutManager = GridLayoutManager(context, columnCount)
        adapter = MovieAdapter(requireContext(), recyclerView).apply {
            setListener(object : MovieAdapter.MovieAdapterListener {
                override fun onItemClick(id: Int, position: Int) {
                    mainActivity?.openDetail(id)
                }

                // MovieAdapter picks the page number; the request goes through loadMores, so it
                // uses the spinner's current sort.
                override fun onLoadMore(page: Int) {
                    loadMovies(page)
                }
            })
        }
        recyclerView.adapter = adapter
        val sortSpinner = findCachedViewById(R.id.sort_condition_spinner) as AppCompatSpinner
        ViewUtils.setupSortSpinner(sortSpinner)
        sortSpinner.onItemSelectedListener = SortConditionSelectedListener(this)
        (findCachedViewById(R.id.refresh_data) as SwipeRefreshLayout).setOnRefreshListener { reload() }
        // Both observers are tied to the view's lifecycle and receive the fragment itself to act
        // on.
        viewModel.searchLiveData.observe(viewLifecycleOwner, MovieListObserver<SearchData>(this))
        viewModel.errorLiveData.observe(viewLifecycleOwner, MoviePageErrorObserver(this))
        // The first request is made only after the observers are registered.
        reload()
    }

    fun reload() {
        // The list is cleared before the loading row is shown, so page 1 replaces the old titles
        // instead of following them.
        adapter?.clearData()
        adapter?.showLoading()
        loadMovies(1)
    }

    private fun loadMovies(page: Int) {
        // selectedItem is null when the spinner has no items; an empty sort is then sent.
        val sort = (findCachedViewById(R.id.sort_condition_spinner) as AppCompatSpinner).selectedItem as String? ?: ""
        viewModel.search("", MOVIE_TYPE, "", "", sort, page, pageSize)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // The check runs only when the fragment is shown again through show/hide: it marks this
        // tab as current, brings back the bottom bar and selects the movie tab.
        if (!isHidden) {
            mainActivity?.setCurrentFragmentTag(TAG)
            mainActivity?.setBottomNavHidden(false)
            mainActivity?.selectBottomTab(BottomNavigation.Tab.MOVIE_TAB)
        }
    }

    companion object {
        val TAG: String = MovieFragment::class.java.name

        /** The search endpoint's movie_type of a movie. */
        const val MOVIE_TYPE = "Movie"
    }
}
