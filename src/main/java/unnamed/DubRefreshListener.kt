/*
 * Empties the grid first, when the fragment has an adapter, so the first page arrives into an
 * empty list; the page size comes from the page_size integer resource.
 */
package unnamed

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.soltelix.R
import com.soltelix.mainapp.main.dub.DubFragment
import org.koin.androidx.viewmodel.ext.android.getViewModel

/** Pull to refresh reloads the dub list from page 1. */
class DubRefreshListener(val fragment: DubFragment) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        fragment.gridAdapter()?.clearData()
        fragment.getViewModel<DubViewModel>().loadDubMovies(1, fragment.resources.getInteger(R.integer.page_size))
    }
}
