/*
 * On a swipe refresh, it reloads data only when the download list is empty. Otherwise it resets
 * the fragment's refresh state and stops the refresh_data spinner at once.
 */
package unnamed

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.soltelix.mainapp.main.download.DownloadListFragment

class DownloadListRefreshListener(val fragment: DownloadListFragment) : SwipeRefreshLayout.OnRefreshListener {

    override fun onRefresh() {
        if (fragment.isListEmpty) {
            fragment.reloadData()
        } else {
            fragment.resetRefreshing()
            val layout =
                fragment.requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_data)
            layout.isRefreshing = false
        }
    }
}
