package unnamed

import android.view.View
import com.soltelix.mainapp.main.MainActivity
import com.soltelix.mainapp.main.favorites.FavoritesFragment

/** The header's menu button opens the side menu. */
class MenuClickListener2(val fragment: FavoritesFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        (fragment.activity as? MainActivity)?.openDrawer2()
    }
}
