package unnamed

import android.view.View
import com.soltelix.mainapp.main.profile.ProfileFragment

/**
 * The buttons of the logout confirmation: 0 cancels, 1 logs out. Logging out forgets the saved
 * user and loads the profile again as this device's own.
 */
class LogoutDialogListener(val which: Int, val fragment: ProfileFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.logoutDialog?.dismiss()
        if (which != 1) return
        val viewModel = fragment.getViewModel()
        viewModel.appPreferences.preferences.edit().putBoolean("is_login", false).apply()
        viewModel.appPreferences.saveUserId(-1)
        viewModel.appPreferences.saveUserName("")
        fragment.updateAuthButtons()
        viewModel.fetchUserInfo(getDeviceId(fragment.requireContext()))
    }
}
