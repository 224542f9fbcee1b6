/*
 * Shows a paged grid of dub movies. onActivityCreated reads the page size and column count from
 * resources, wires the header, grid, adapter and swipe-refresh, observes the dub list, its errors
 * and the shared user info, and requests page 1. Later pages come through the adapter's load-more
 * callback with the same page size. A tapped movie opens a new DetailFragment through the
 * activity's navigateWithAd.
 */
package com.soltelix.mainapp.main.dub

import android.content.res.Resources
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.soltelix.R
import com.soltelix.base.ui.BaseFragment
import com.soltelix.base.ui.WiWiHeaderLayout
import com.soltelix.mainapp.main.MainActivity
import com.soltelix.mainapp.main.detail.DetailFragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.DubRefreshListener
import unnamed.DubUserInfoObserver
import unnamed.DubViewModel
import unnamed.MenuClickListener
import unnamed.MovieAdapter
import unnamed.MoviePageErrorObserver
import unnamed.MoviePageObserver
import unnamed.SearchClickListener
import unnamed.UserDataViewModel

class DubFragment : BaseFragment() {
  /**
   * Set from the host activity in onActivityCreated. The cast there fails if the host is not a
   * MainActivity.
   */
  private var mainActivity: MainActivity? = null
  /**
   * Shared with the activity, while the dub view model below belongs to this fragment alone.
   */
  private val userDataViewModel : UserDataViewModel by sharedViewModel()
  private val dubViewModel : DubViewModel by viewModel()

  private var adapter: MovieAdapter? = null

  /**
   * Defaults kept when the integer resources below cannot be found.
   */
  private var pageSize = 20
  private var columnCount = 3

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    // Inflate the layout for this fragment
    return inflater.inflate(R.layout.fragment_list, container, false)
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    mainActivity = activity as MainActivity
    // Both reads share one try. If page_size is missing, the column count is never read and stays
    // 3, even when column_number exists.
    try {
      pageSize = resources.getInteger(R.integer.page_size)
      columnCount = resources.getInteger(R.integer.column_number)
    } catch (e: Resources.NotFoundException) {
      e.printStackTrace()
    }

    mainActivity?.setBottomNavHidden(false)
    requireView().findViewById<WiWiHeaderLayout>(R.id.header_toolbar)
      .setHeaderTitle(resources.getString(R.string.dub_title))
    requireView().findViewById<WiWiHeaderLayout>(R.id.header_toolbar)
      .setOnMenuClickListener(MenuClickListener(this))
    requireView().findViewById<WiWiHeaderLayout>(R.id.header_toolbar)
      .setOnSearchClickListener(SearchClickListener(this))
    requireView().findViewById<RecyclerView>(R.id.rcv_movies)
      .layoutManager = GridLayoutManager(context, columnCount, RecyclerView.VERTICAL, false)
    adapter = MovieAdapter(requireContext(), requireView().findViewById(R.id.rcv_movies)).apply {
      setListener(this@DubFragment.adapterListener)
    }
    requireView().findViewById<RecyclerView>(R.id.rcv_movies).setHasFixedSize(true)
    requireView().findViewById<RecyclerView>(R.id.rcv_movies).adapter = adapter
    this.requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_data)
      .setOnRefreshListener(DubRefreshListener(this))
    userDataViewModel.userInfoLiveData.observe(
      viewLifecycleOwner,
      DubUserInfoObserver(this)
    )
    dubViewModel.dubMovies.observe(
      viewLifecycleOwner,
      MoviePageObserver(this)
    )
    dubViewModel.dubMovieError.observe(
      viewLifecycleOwner,
      MoviePageErrorObserver(this)
    )
    adapter?.showLoading()

    // Pages start at 1. onLoadMore passes the page numbers the adapter asks for, each of pageSize
    // items.
    dubViewModel.loadDubMovies(1, pageSize)
  }

  private val handler = Handler()
  override fun onDestroyView() {
    super.onDestroyView()
    // Drops any work still pending on this fragment's handler once its view is gone.
    handler.removeCallbacksAndMessages(null)
  }

  private val adapterListener = object : MovieAdapter.MovieAdapterListener {

    override fun onItemClick(movieId: Int, position: Int) {
      // createTag appends the current time in milliseconds, so opening the same movie twice
      // creates two separate fragments with distinct tags.
      val fragmentTag = DetailFragment.createTag(movieId)
      val fragment = DetailFragment.newInstance(movieId, fragmentTag)
      mainActivity?.navigateWithAd(fragmentTag, fragment)
    }

    override fun onLoadMore(page: Int) {
      dubViewModel.loadDubMovies(page, pageSize)
    }
  }


  override fun onHiddenChanged(hidden: Boolean) {
    super.onHiddenChanged(hidden)
    // Showing the fragment again re-registers its tag and shows the bottom nav, since another
    // fragment may have changed both.
    if (!isHidden) {
      // TAG is the class name, the same for every DubFragment instance.
      mainActivity?.setCurrentFragmentTag(TAG)
      mainActivity?.setBottomNavHidden(false)
    }
  }

  companion object {
    val TAG: String = DubFragment::class.java.name
  }
}
