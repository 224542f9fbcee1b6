package unnamed

import android.view.View
import com.soltelix.mainapp.main.profile.ProfileFragment

/**
 * OK in the name confirmation sends the name. The loading dialog stays until the user info comes
 * back, and nameChangePending makes ProfileInfoObserver announce the new name.
 */
class ConfirmOkListener(val fragment: ProfileFragment, val name: String) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.nameChangePending = true
        fragment.mainActivity?.showLoadingDialog()
        fragment.getViewModel().updateUserName(name)
    }
}
