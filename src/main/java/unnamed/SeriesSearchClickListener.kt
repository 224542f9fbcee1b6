package unnamed

import android.view.View
import com.soltelix.mainapp.main.MainActivity
import com.soltelix.mainapp.main.search.SearchFragment
import com.soltelix.mainapp.main.series.SeriesFragment

/** The header's search button opens the search screen. */
class SeriesSearchClickListener(val fragment: SeriesFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        (fragment.activity as? MainActivity)?.navigateToFragment(SearchFragment.TAG, null, true)
    }
}
