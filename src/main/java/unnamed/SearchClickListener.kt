/*
 * Opens the search screen from any fragment hosted by a MainActivity; with another activity or
 * none, the click does nothing.
 */
package unnamed

import android.view.View
import androidx.fragment.app.Fragment
import com.soltelix.mainapp.main.MainActivity
import com.soltelix.mainapp.main.search.SearchFragment

/** The header's search button opens the search screen. */
class SearchClickListener(val fragment: Fragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        (fragment.activity as? MainActivity)?.navigateToFragment(SearchFragment.TAG, null, true)
    }
}
