package unnamed

import androidx.appcompat.widget.AppCompatSpinner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.soltelix.mainapp.main.favorites.FavoritesFragment

/**
 * Shows the local favorites in the order chosen in the sort spinner (the positions of
 * R.array.sort_conditions). The device keeps no view counts, so "Most viewed" keeps the stored
 * order.
 */
class FavoritesObserver(val fragment: FavoritesFragment) : Observer<List<FavoriteEntity>?> {
    override fun onChanged(favorites: List<FavoriteEntity>?) {
        val view = fragment.view ?: return
        view.findViewById<SwipeRefreshLayout>(R.id.refresh_data).isRefreshing = false
        val adapter = view.findViewById<RecyclerView>(R.id.rcv_movies).adapter as? MovieListAdapter ?: return
        val list = favorites.orEmpty()
        adapter.movies = when (view.findViewById<AppCompatSpinner>(R.id.sort_condition_spinner).selectedItemPosition) {
            1 -> list.sortedByDescending { it.releaseYear ?: 0 }
            2 -> list.sortedByDescending { it.rate ?: 0f }
            3 -> list.sortedBy { it.movieName.orEmpty().toLowerCase() }
            else -> list
        }
        adapter.notifyDataSetChanged()
    }
}
