package unnamed

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.soltelix.base.api.model.Error
import com.soltelix.mainapp.main.MainActivity

/** A failed page stops the spinner and the loading row, and shows the error. */
class MoviePageErrorObserver(val fragment: Fragment) : Observer<Error?> {
    override fun onChanged(error: Error?) {
        fragment.view?.findViewById<SwipeRefreshLayout>(R.id.refresh_data)?.isRefreshing = false
        fragment.gridAdapter()?.hideLoading()
        if (error != null) (fragment.activity as? MainActivity)?.showErrorDialog(error)
    }
}
