/*
 * Receives a LiveData value for one of seven home-page loads, chosen by index, and clears that
 * load's busy state on the wrapped HomeFragment. Every branch stops the swipe-to-refresh spinner.
 * Indexes 1 to 6 also reset a list adapter's loading flag. A non-null value is shown as an error
 * dialog through the fragment's activity.
 */
package unnamed

import androidx.lifecycle.Observer
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.soltelix.R
import com.soltelix.base.api.model.Error
import com.soltelix.mainapp.main.home.HomeFragment

/**
 * target must be a HomeFragment whenever index is 0 to 6, since each branch casts it; any other
 * index makes onChanged do nothing.
 */
class HomeFragmentObserver<T>(
  val index: Int,
  val target: Any
) : Observer<T> {

  override fun onChanged(error: T) {
    when (index) {
      0 -> with(target as HomeFragment) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_data).isRefreshing = false
        (error as Error?)?.also { mainActivity?.showErrorDialog(it) }
      }
      // Indexes 1 to 6 map in order to the popular, top-rated, dub, ongoing, recently added and
      // Chinese adapters; for example, index 3 resets dubAdapter.
      1 -> with(target as HomeFragment) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_data).isRefreshing = false
        popularAdapter?.isLoading = false
        (error as Error?)?.also { mainActivity?.showErrorDialog(it) }
      }
      2 -> with(target as HomeFragment) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_data).isRefreshing = false
        topRateAdapter?.isLoading = false
        (error as Error?)?.also { mainActivity?.showErrorDialog(it) }
      }
      3 -> with(target as HomeFragment) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_data).isRefreshing = false
        dubAdapter?.isLoading = false
        (error as Error?)?.also { mainActivity?.showErrorDialog(it) }
      }
      4 -> with(target as HomeFragment) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_data).isRefreshing = false
        ongoingAdapter?.isLoading = false
        (error as Error?)?.also { mainActivity?.showErrorDialog(it) }
      }
      5 -> with(target as HomeFragment) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_data).isRefreshing = false
        recentAddedAdapter?.isLoading = false
        (error as Error?)?.also { mainActivity?.showErrorDialog(it) }
      }
      6 -> with(target as HomeFragment) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_data).isRefreshing = false
        chineseAdapter?.isLoading = false
        (error as Error?)?.also { mainActivity?.showErrorDialog(it) }
      }
    }
  }
}
