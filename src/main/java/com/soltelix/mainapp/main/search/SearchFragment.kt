/*
 * Runs a filtered key word search and shows its pages in a MovieAdapter grid. performSearch reads
 * the key word and the four spinners into fields, saves the key word to the history, clears the
 * grid and asks for page 1. Every later page the adapter asks for reuses those fields, so the
 * filters can change without touching the pages already shown. The category spinner and the key
 * word suggestions are filled once the view model delivers the categories and the saved history,
 * and setOptions keeps a spinner's chosen option when its list is replaced.
 */
package com.soltelix.mainapp.main.search

import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.soltelix.R
import com.soltelix.base.api.model.HomeMovies.Companion.SubType
import com.soltelix.base.ui.BaseFragment
import com.soltelix.base.ui.WiWiHeaderLayout
import com.soltelix.mainapp.main.MainActivity
import com.soltelix.mainapp.main.home.openDetail
import com.soltelix.mainapp.main.movie.MovieFragment
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.ConditionSpinnerAdapter
import unnamed.FeatureViewModel
import unnamed.MovieAdapter
import unnamed.MoviePageErrorObserver
import unnamed.MoviePageObserver
import unnamed.SearchButtonListener
import unnamed.SeriesViewModel
import unnamed.ViewUtils

/**
 * Searches by key word with the movie type, sub type, category and sort filters, page by page.
 * Each search is kept in the search history, which the key word field offers back.
 */
class SearchFragment : BaseFragment() {
    private var mainActivity: MainActivity? = null
    private val viewModel: FeatureViewModel by viewModel()
    private var adapter: MovieAdapter? = null

    /** The search the shown results and their next pages belong to. */
    private var keyWord = ""
    /**
     * Like keyWord, these are written only by performSearch, so a changed spinner has no effect
     * until the next search.
     */
    private var movieType = ""
    private var subType = ""
    private var category = ""
    private var sort = ""

    /**
     * Fallbacks that are kept when the page_size or column_number resource is missing.
     */
    private var pageSize = 20
    private var columnCount = 3

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_search, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mainActivity = activity as MainActivity
        try {
            pageSize = resources.getInteger(R.integer.page_size)
            columnCount = resources.getInteger(R.integer.column_number)
        } catch (e: Resources.NotFoundException) {
            e.printStackTrace()
        }
        // The search screen hides the bottom bar, both here and when it is shown again in
        // onHiddenChanged.
        mainActivity?.setBottomNavHidden(true)
        (findCachedViewById(R.id.header_toolbar) as WiWiHeaderLayout).apply {
            setHeaderTitle(getString(R.string.search))
            setOnBackClickListener(object : WiWiHeaderLayout.BackListener {
                override fun onBackClick() {
                    mainActivity?.onBackPressed()
                }
            })
        }
        val all = getString(R.string.search_all)
        // The options are matched to MOVIE_TYPES by position, so the array and that list must keep
        // the same order.
        spinner(R.id.spinner_movie_type).setOptions(resources.getStringArray(R.array.search_movie_types).toList())
        // Index 0 is "all", which filterValue sends as an empty value; each SubType's type
        // follows.
        spinner(R.id.spinner_sub_type).setOptions(listOf(all) + SubType.values().map { it.type })
        // Only "all" is offered until categoriesLiveData delivers the server's categories.
        spinner(R.id.spinner_category).setOptions(listOf(all))
        ViewUtils.setupSortSpinner(spinner(R.id.sort_condition_spinner))
        findCachedViewById(R.id.btn_search)?.setOnClickListener(SearchButtonListener(this))
        // The listener returns true, consuming the key, only for the keyboard's search action; any
        // other action is left to the view.
        keyWordView().setOnEditorActionListener { _, actionId, _ ->
            (actionId == EditorInfo.IME_ACTION_SEARCH).also { if (it) performSearch() }
        }

        val recyclerView = findCachedViewById(R.id.rcv_movies) as RecyclerView
        recyclerView.layoutManager = GridLayoutManager(context, columnCount)
        adapter = MovieAdapter(requireContext(), recyclerView).apply {
            setListener(object : MovieAdapter.MovieAdapterListener {
                override fun onItemClick(id: Int, position: Int) {
                    mainActivity?.openDetail(id)
                }

                override fun onLoadMore(page: Int) {
                    // Later pages reuse the fields saved by performSearch and are not read from
                    // the spinners again.
                    search(page)
                }
            })
        }
        recyclerView.adapter = adapter

        viewModel.searchLiveData.observe(viewLifecycleOwner, MoviePageObserver(this))
        // A failed page drops its loading row, so that reaching the end asks for it again.
        viewModel.errorLiveData.observe(viewLifecycleOwner, MoviePageErrorObserver(this))
        // A null data list leaves only "all". setOptions keeps the chosen category if the new list
        // still has it.
        viewModel.categoriesLiveData.observe(viewLifecycleOwner, Observer {
            spinner(R.id.spinner_category).setOptions(listOf(all) + it.data.orEmpty())
        })
        // Each history entry's keyword becomes a suggestion in the key word field's dropdown.
        viewModel.searchHistoryLiveData.observe(viewLifecycleOwner, Observer { history ->
            keyWordView().setAdapter(ArrayAdapter(requireContext(), android.R.layout.simple_dropdown_item_1line,
                history.map { it.keyword }))
        })
        // Both loads are requested after their observers are registered.
        viewModel.loadCategories()
        viewModel.loadSearchHistory()
    }

    private fun spinner(id: Int) = findCachedViewById(id) as AppCompatSpinner

    private fun keyWordView() = findCachedViewById(R.id.edt_key_word) as AutoCompleteTextView

    /** The first page for the key word and the filters as they stand; a blank key word searches nothing. */
    fun performSearch() {
        val text = keyWordView().text.toString().trim()
        // A blank key word returns before any field is changed, so the shown results and their
        // paging stay as they were.
        if (text.isBlank()) return
        keyWord = text
        // getOrElse gives "" for a position beyond the list or -1 when nothing is chosen; for
        // example position 1 gives MovieFragment.MOVIE_TYPE.
        movieType = MOVIE_TYPES.getOrElse(spinner(R.id.spinner_movie_type).selectedItemPosition) { "" }
        subType = filterValue(R.id.spinner_sub_type)
        category = filterValue(R.id.spinner_category)
        // A spinner without items gives a null selectedItem, which is sent as an empty sort.
        sort = spinner(R.id.sort_condition_spinner).selectedItem as String? ?: ""
        // The key word is saved before the results arrive, including for searches that return
        // nothing.
        viewModel.saveSearch(keyWord)
        // The list is cleared and the loading row shown before page 1 is requested, so the new
        // results do not follow the old ones.
        adapter?.clearData()
        adapter?.showLoading()
        search(1)
    }

    private fun search(page: Int) {
        viewModel.search(keyWord, movieType, subType, category, sort, page, pageSize)
    }

    /** The first option of a filter is "all", sent as an empty value. */
    private fun filterValue(id: Int) = spinner(id).let { if (it.selectedItemPosition > 0) it.selectedItem as String else "" }

    /**
     * When shown again, the fragment marks itself current and keeps the bottom bar hidden.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!isHidden) {
            mainActivity?.setCurrentFragmentTag(TAG)
            mainActivity?.setBottomNavHidden(true)
        }
    }

    companion object {
        val TAG: String = SearchFragment::class.java.name

        /** The movie_type values of R.array.search_movie_types' options. */
        private val MOVIE_TYPES = listOf("", MovieFragment.MOVIE_TYPE, SeriesViewModel.SERIES_TYPE)
    }
}

/** Fills a filter with its options, keeping the chosen one where it still stands. */
fun AppCompatSpinner.setOptions(options: List<String>) {
    // The selection is read before the adapter is replaced, because the new adapter starts with
    // its own selection.
    val selected = selectedItem
    adapter = ConditionSpinnerAdapter(context).apply { setConditions(options) }
    // indexOf gives -1 when the old option is gone, which becomes 0, the first option. For
    // example, a chosen category at index 3 of the new list stays chosen, and a missing one falls
    // back to "all".
    setSelection(options.indexOf(selected).coerceAtLeast(0), false)
}
