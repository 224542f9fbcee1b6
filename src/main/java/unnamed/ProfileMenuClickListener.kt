package unnamed

import android.view.View
import com.soltelix.mainapp.main.profile.ProfileFragment

/** The header's menu button opens the side menu. */
class ProfileMenuClickListener(val fragment: ProfileFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.mainActivity?.openDrawer2()
    }
}
