package unnamed

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.soltelix.mainapp.main.dub.DubFragment

/** Pull to refresh reloads the dub list from page 1. */
class RefreshListener3(val fragment: DubFragment) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        fragment.adapter?.clearData()
        fragment.dubViewModel.loadDubMovies(1, fragment.pageSize)
    }
}
