package unnamed

import androidx.lifecycle.Observer
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.soltelix.base.api.model.SearchData
import com.soltelix.mainapp.main.dub.DubFragment

/** Shows a page of dub movies and stops the refresh spinner. */
class DubMoviesObserver(val fragment: DubFragment) : Observer<SearchData?> {
    override fun onChanged(result: SearchData?) {
        fragment.view?.findViewById<SwipeRefreshLayout>(ViewIds.refresh_data)?.isRefreshing = false
        val data = result?.data
        if (data != null) fragment.gridAdapter()?.showMovies(data, result.currentPage ?: 0)
        else fragment.gridAdapter()?.hideLoading()
    }
}
