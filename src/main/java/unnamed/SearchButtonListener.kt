/*
 * Click listener that starts a search in the search fragment on every tap.
 */
package unnamed

import android.view.View
import com.soltelix.mainapp.main.search.SearchFragment

class SearchButtonListener(val fragment: SearchFragment) : View.OnClickListener {

    override fun onClick(v: View) {
        fragment.performSearch()
    }
}
