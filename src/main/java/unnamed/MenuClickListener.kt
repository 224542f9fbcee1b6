package unnamed

import android.view.View
import com.soltelix.mainapp.main.MainActivity
import com.soltelix.mainapp.main.dub.DubFragment

/** The header's menu button opens the side menu. */
class MenuClickListener(val fragment: DubFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        (fragment.activity as? MainActivity)?.openDrawer2()
    }
}
