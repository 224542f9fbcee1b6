package unnamed

import android.view.View
import com.soltelix.mainapp.main.profile.ProfileFragment

/** Cancel in the name confirmation closes it; the name dialog stays open. */
class ConfirmCancelListener(val fragment: ProfileFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.confirmDialog?.dismiss()
    }
}
