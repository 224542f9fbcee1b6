package unnamed

import androidx.lifecycle.Observer
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.soltelix.base.api.model.Error
import com.soltelix.mainapp.main.MainActivity
import com.soltelix.mainapp.main.favorites.FavoritesFragment

/** Reading the favorites failed: the spinner stops and the error is shown. */
class ErrorObserver(val fragment: FavoritesFragment) : Observer<Error?> {
    override fun onChanged(error: Error?) {
        fragment.view?.findViewById<SwipeRefreshLayout>(ViewIds.refresh_data)?.isRefreshing = false
        if (error != null) (fragment.activity as? MainActivity)?.showErrorDialog(error)
    }
}
