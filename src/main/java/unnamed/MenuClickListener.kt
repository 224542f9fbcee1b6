package unnamed

import android.view.View
import androidx.fragment.app.Fragment
import com.soltelix.mainapp.main.MainActivity

/** The header's menu button opens the side menu. */
class MenuClickListener(val fragment: Fragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        (fragment.activity as? MainActivity)?.openDrawer()
    }
}
