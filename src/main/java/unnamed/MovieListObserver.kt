/*
 * Ends the pull-to-refresh spinner for every search result and passes the result's movies and page
 * to the fragment's adapter.
 */
package unnamed

import androidx.lifecycle.Observer
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.soltelix.base.api.model.SearchData
import com.soltelix.mainapp.main.movie.MovieFragment

class MovieListObserver<T>(@JvmField val fragment: MovieFragment) : Observer<Any?> {
    override fun onChanged(o: Any?) {
        val it = o as SearchData
        (fragment.findCachedViewById(R.id.refresh_data) as SwipeRefreshLayout).isRefreshing = false
        val data = it.data
        if (data != null) {
            // A null page is passed as 0; null data leaves the adapter untouched.
            fragment.adapter?.showMovies(data, it.currentPage ?: 0)
        }
    }
}
