package unnamed

import android.view.View
import android.widget.AdapterView
import androidx.fragment.app.Fragment
import com.soltelix.mainapp.main.favorites.FavoritesFragment
import com.soltelix.mainapp.main.movie.MovieFragment
import com.soltelix.mainapp.main.series.SeriesFragment

/**
 * A new choice in a sort spinner loads the list again in that order: the series and the movies
 * from page 1, the favorites from the device. The first item is the one the screen loads with, so selecting
 * it again on the spinner's first layout loads nothing.
 */
class SortConditionSelectedListener(val fragment: Fragment) : AdapterView.OnItemSelectedListener {
    private var selected = 0

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (position == selected) return
        selected = position
        when (fragment) {
            is SeriesFragment -> fragment.fetchSeries()
            is FavoritesFragment -> fragment.loadFavorites()
            is MovieFragment -> fragment.reload()
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
