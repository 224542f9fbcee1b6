package unnamed

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.soltelix.mainapp.main.favorites.FavoritesFragment

/** Pull to refresh reads the favorites again. */
class FavoritesRefreshListener(val fragment: FavoritesFragment) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        fragment.loadFavorites()
    }
}
