package unnamed

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.soltelix.mainapp.main.series.SeriesFragment

/** Pull to refresh loads the series again from page 1. */
class SeriesRefreshListener(val fragment: SeriesFragment) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        fragment.fetchSeries()
    }
}
