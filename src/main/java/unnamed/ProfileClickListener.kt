/*
 * Handles taps on the profile screen's controls; the action code given at construction picks what
 * a tap does. The options are the user name dialog, the store, the login or register screen,
 * logout confirmation, or copying the id. Both dialogs are created lazily and stored on the
 * ProfileFragment, so later taps reuse the same instance. The name dialog's text and listener are
 * refreshed on every tap, while the logout dialog is set up only when it is first built. All
 * navigation goes through the fragment's mainActivity, so nothing happens while that is null.
 */
package unnamed

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.soltelix.R
import com.soltelix.mainapp.main.login.LoginFragment
import com.soltelix.mainapp.main.profile.ProfileFragment
import com.soltelix.mainapp.main.store.StoreFragment

// One listener for several profile buttons; action selects which one.
class ProfileClickListener(val action: Int, val target: ProfileFragment) : View.OnClickListener {
	override fun onClick(view: View) {
		when (this.action) {
			// Set or change the user name
			0 -> {
				val fragment = this.target
				if (fragment.userNameDialog == null) {
					// Only the first tap creates the dialog; the fragment field keeps it for
					// reuse.
					fragment.userNameDialog = Dialog(fragment.requireContext())
					// The title feature has to be turned off before setContentView.
					fragment.userNameDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
					fragment.userNameDialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
					fragment.userNameDialog?.setContentView(R.layout.dialog_set_user_name)
				}
				// Price and balance are read again on each tap, so config or coin changes appear
				// the next time the dialog opens; with no config the price falls back to 5000, and
				// with no user info coins is 0.
				var changeNamePrice: Int = fragment.getViewModel().coinConfigLiveData.value?.changeName ?: 5000
				var coins: Int = fragment.getViewModel().userInfoLiveData.value?.coins ?: 0
				// No name yet: the first one is free
				var noUserName: Boolean = fragment.getViewModel().getSavedUserName().isNullOrBlank()
				// The dialog is reused, so text typed during an earlier opening is cleared here.
				fragment.userNameDialog?.findViewById<EditText>(R.id.edt_user_name)?.setText("")
				// A new listener replaces the old one on each tap, capturing that moment's
				// noUserName, coins and price; if they change while the dialog is open, the
				// listener still holds the old values.
				fragment.userNameDialog?.findViewById<RelativeLayout>(R.id.btn_set)?.setOnClickListener(SetUserNameClickListener(fragment, noUserName, coins, changeNamePrice))
				// For a free first name, the price row is hidden and the plain set label is shown.
				// Otherwise the description is formatted with the price, e.g. 5000, and the price
				// row shows that same number.
				if (noUserName) {
					fragment.userNameDialog?.findViewById<TextView>(R.id.description)?.setText(fragment.getString(R.string.dialog_set_user_name_decs))
					fragment.userNameDialog?.findViewById<TextView>(R.id.tv_set)?.visible()
					fragment.userNameDialog?.findViewById<LinearLayout>(R.id.ll_price)?.gone()
				} else {
					fragment.userNameDialog?.findViewById<TextView>(R.id.description)?.setText(fragment.getString(R.string.dialog_change_user_name_decs, Integer.valueOf(changeNamePrice)))
					fragment.userNameDialog?.findViewById<TextView>(R.id.tv_set)?.gone()
					fragment.userNameDialog?.findViewById<LinearLayout>(R.id.ll_price)?.visible()
					fragment.userNameDialog?.findViewById<TextView>(R.id.tv_set_name_price)?.setText(changeNamePrice.toString())
				}
				// Skips show() when the dialog is already on screen.
				if (fragment.userNameDialog?.isShowing != true) {
					fragment.userNameDialog?.show()
				}
			}
			// Open the store
			1 -> {
				this.target.mainActivity?.navigateToFragment(StoreFragment.TAG, animation = true)
			}
			// Behaves exactly like action 1.
			2 -> {
				this.target.mainActivity?.navigateToFragment(StoreFragment.TAG, animation = true)
			}
			// Open the login screen
			3 -> {
				val bundle = Bundle()
				// This argument value is the only difference between actions 3 and 4.
				bundle.putString("login_type", "type_login")
				val loginFragment: Fragment = LoginFragment()
				loginFragment.setArguments(bundle)
				this.target.mainActivity?.navigateToFragment(LoginFragment.TAG, loginFragment, true)
			}
			// Open the register screen
			4 -> {
				val bundle = Bundle()
				bundle.putString("login_type", "type_register")
				val loginFragment: Fragment = LoginFragment()
				loginFragment.setArguments(bundle)
				this.target.mainActivity?.navigateToFragment(LoginFragment.TAG, loginFragment, true)
			}
			// Ask to confirm logout
			5 -> {
				val fragment = this.target
				// Text and buttons are wired only on first build; cancel passes 0 to
				// LogoutDialogListener, ok passes 1.
				if (fragment.logoutDialog == null) {
					fragment.logoutDialog = Dialog(fragment.requireContext())
					fragment.logoutDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
					fragment.logoutDialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
					fragment.logoutDialog?.setContentView(R.layout.dialog_confirm)
					fragment.logoutDialog?.findViewById<TextView>(R.id.description)?.setText(fragment.getString(R.string.logout_description))
					fragment.logoutDialog?.findViewById<TextView>(R.id.btn_cancel)?.setOnClickListener(LogoutDialogListener(0, fragment))
					fragment.logoutDialog?.findViewById<TextView>(R.id.btn_ok)?.setOnClickListener(LogoutDialogListener(1, fragment))
				}
				// Unlike the name dialog, show() here is called without an isShowing check.
				fragment.logoutDialog?.show()
			}
			// Copy the user id to the clipboard
			6 -> {
				val fragment = this.target
				// With no context, clipboard is null, so nothing is copied and no toast appears.
				val clipboard = fragment.getContext()?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
				if (clipboard != null) {
					// The cast to a non-null TextView throws if the lookup returns null.
					val userId = fragment.findCachedViewById(R.id.user_id) as TextView
					clipboard.setPrimaryClip(ClipData.newPlainText("ID", userId.getText()))
					Toast.makeText(fragment.getContext(), "ID Copied to Clipboard!", Toast.LENGTH_SHORT).show()
				}
			}
			else -> {
				// An unknown action fails only when the view is tapped, not when the listener is
				// constructed.
				throw NullPointerException()
			}
		}
	}
}
