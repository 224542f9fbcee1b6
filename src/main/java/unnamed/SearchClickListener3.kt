package unnamed

import android.view.View
import com.soltelix.mainapp.main.MainActivity
import com.soltelix.mainapp.main.dub.DubFragment
import com.soltelix.mainapp.main.search.SearchFragment

/** The header's search button opens the search screen. */
class SearchClickListener3(val fragment: DubFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        (fragment.activity as? MainActivity)?.navigateToFragment(SearchFragment.TAG, null, true)
    }
}
