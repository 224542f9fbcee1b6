/*
 * Routes a page result to the grid adapter of whichever fragment holds rcv_movies.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.soltelix.base.api.model.SearchData

/** Shows a page of movies and stops the refresh spinner. */
class MoviePageObserver(val fragment: Fragment) : Observer<SearchData?> {
    override fun onChanged(result: SearchData?) {
        fragment.view?.findViewById<SwipeRefreshLayout>(R.id.refresh_data)?.isRefreshing = false
        val data = result?.data
        // A missing page number becomes 0, which showMovies treats like page 1 by replacing the
        // list. A null result only removes the loading row.
        if (data != null) fragment.gridAdapter()?.showMovies(data, result.currentPage ?: 0)
        else fragment.gridAdapter()?.hideLoading()
    }
}
