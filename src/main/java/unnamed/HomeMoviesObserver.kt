/*
 * Updates one home-screen movie section each time its LiveData value changes, with section
 * choosing which HomeFragment adapter and which header and list views it touches. Every change
 * first stops the shared refresh_data spinner, then hands the movie list and current page to that
 * adapter's setMovies. Afterwards goneIf is called on the header and the list with whether the
 * adapter now holds no items.
 */
package unnamed

import android.widget.RelativeLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.soltelix.base.api.model.DataMovie
import com.soltelix.base.api.model.HomeMovies
import com.soltelix.mainapp.main.home.HomeFragment

/**
 * The fragment is held as Any and only cast at change time, so it must be a HomeFragment by then.
 */
class HomeMoviesObserver<T>(
    val section: Int,
    val fragment: Any
) : Observer<Any> {
    /**
     * A null o is accepted in every section and handled like an empty result.
     */
    override fun onChanged(o: Any?) {
        // This cast smart-casts fragment for the rest of the method; any other type throws
        // ClassCastException before a view changes.
        fragment as HomeFragment
        // Branches differ only in adapter and view ids; a section outside 0 to 6 reaches the else
        // branch and throws NullPointerException.
        when(section){
            0 -> {
                // A nullable cast: null passes, but a value of any other type throws
                // ClassCastException.
                val homeMovies = o as HomeMovies?
                (fragment.findCachedViewById(R.id.refresh_data) as SwipeRefreshLayout).isRefreshing =
                    false
                // Example: a null o, or one whose data is null, gives an empty list; a null
                // currentPage gives page 0.
                val list: List<DataMovie> = homeMovies?.data ?: arrayListOf()
                val page: Int = homeMovies?.currentPage ?: 0
                fragment.recentReleaseAdapter?.setMovies(list, page)
                // With a null adapter, null == 0 is false, so the views are not marked empty; an
                // adapter holding 0 items gives true.
                val empty = fragment.recentReleaseAdapter?.itemCount == 0
                (fragment.findCachedViewById(R.id.recent_release) as RelativeLayout)
                    .goneIf(empty)
                (fragment.findCachedViewById(R.id.rcv_recent_release) as RecyclerView)
                    .goneIf(empty)
            }
            // Same steps as section 0, using popularAdapter and the popular views.
            1 -> {
                val popularMovies = o as HomeMovies?
                (fragment.findCachedViewById(R.id.refresh_data) as SwipeRefreshLayout).isRefreshing =
                    false
                val list: List<DataMovie> = popularMovies?.data ?: arrayListOf()
                val page: Int = popularMovies?.currentPage ?: 0
                fragment.popularAdapter?.setMovies(list, page)
                val empty = fragment.popularAdapter?.itemCount == 0
                (fragment.findCachedViewById(R.id.popular) as RelativeLayout)
                    .goneIf(empty)
                (fragment.findCachedViewById(R.id.rcv_popular) as RecyclerView)
                    .goneIf(empty)
            }
            // Same steps, using topRateAdapter and the top_rate views.
            2 -> {
                val topRateMovies = o as HomeMovies?
                (fragment.findCachedViewById(R.id.refresh_data) as SwipeRefreshLayout).isRefreshing =
                    false
                val list: List<DataMovie> = topRateMovies?.data ?: arrayListOf()
                val page: Int = topRateMovies?.currentPage ?: 0
                fragment.topRateAdapter?.setMovies(list, page)
                val empty = fragment.topRateAdapter?.itemCount == 0
                (fragment.findCachedViewById(R.id.top_rate) as RelativeLayout)
                    .goneIf(empty)
                (fragment.findCachedViewById(R.id.rcv_top_rate) as RecyclerView)
                    .goneIf(empty)
            }
            // Same steps, using dubAdapter and the dub views.
            3 -> {
                val dubbedMovies = o as HomeMovies?
                (fragment.findCachedViewById(R.id.refresh_data) as SwipeRefreshLayout).isRefreshing =
                    false
                val list: List<DataMovie> = dubbedMovies?.data ?: arrayListOf()
                val page: Int = dubbedMovies?.currentPage ?: 0
                fragment.dubAdapter?.setMovies(list, page)
                val empty = fragment.dubAdapter?.itemCount == 0
                (fragment.findCachedViewById(R.id.dub) as RelativeLayout)
                    .goneIf(empty)
                (fragment.findCachedViewById(R.id.rcv_dub) as RecyclerView)
                    .goneIf(empty)
            }
            // Same steps, using ongoingAdapter and the ongoing views.
            4 -> {
                val ongoingMovies = o as HomeMovies?
                (fragment.findCachedViewById(R.id.refresh_data) as SwipeRefreshLayout).isRefreshing =
                    false
                val list: List<DataMovie> = ongoingMovies?.data ?: arrayListOf()
                val page: Int = ongoingMovies?.currentPage ?: 0
                fragment.ongoingAdapter?.setMovies(list, page)
                val empty = fragment.ongoingAdapter?.itemCount == 0
                (fragment.findCachedViewById(R.id.ongoing) as RelativeLayout)
                    .goneIf(empty)
                (fragment.findCachedViewById(R.id.rcv_ongoing) as RecyclerView)
                    .goneIf(empty)
            }
            // Same steps, using recentAddedAdapter and the recent_added views.
            5 -> {
                val recentAddedMovies = o as HomeMovies?
                (fragment.findCachedViewById(R.id.refresh_data) as SwipeRefreshLayout).isRefreshing =
                    false
                val list: List<DataMovie> = recentAddedMovies?.data ?: arrayListOf()
                val page: Int = recentAddedMovies?.currentPage ?: 0
                fragment.recentAddedAdapter?.setMovies(list, page)
                val empty = fragment.recentAddedAdapter?.itemCount == 0
                (fragment.findCachedViewById(R.id.recent_added) as RelativeLayout)
                    .goneIf(empty)
                (fragment.findCachedViewById(R.id.rcv_recent_added) as RecyclerView)
                    .goneIf(empty)
            }
            // Same steps, using chineseAdapter and the chinese views; the parentheses around the
            // empty check change nothing.
            6 -> {
                val chineseMovies = o as HomeMovies?
                (fragment.findCachedViewById(R.id.refresh_data) as SwipeRefreshLayout).isRefreshing =
                    false
                val list: List<DataMovie> = chineseMovies?.data ?: arrayListOf()
                val page: Int = chineseMovies?.currentPage ?: 0
                fragment.chineseAdapter?.setMovies(list, page)
                val empty = (fragment.chineseAdapter?.itemCount == 0)
                (fragment.findCachedViewById(R.id.chinese) as RelativeLayout)
                    .goneIf(empty)
                (fragment.findCachedViewById(R.id.rcv_chinese) as RecyclerView)
                    .goneIf(empty)
            }
            else -> throw NullPointerException()
        }
    }
}
