package unnamed

import androidx.lifecycle.Observer
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.soltelix.base.api.model.SearchData
import com.soltelix.mainapp.main.series.SeriesFragment

/** Shows a page of series and stops the refresh spinner. */
class SeriesListObserver(val fragment: SeriesFragment) : Observer<SearchData?> {
    override fun onChanged(result: SearchData?) {
        fragment.view?.findViewById<SwipeRefreshLayout>(ViewIds.refresh_data)?.isRefreshing = false
        val data = result?.data
        if (data != null) fragment.gridAdapter()?.showMovies(data, result.currentPage ?: 0)
        else fragment.gridAdapter()?.hideLoading()
    }
}
