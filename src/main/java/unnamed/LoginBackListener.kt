/*
 * Header back clicks pop the main activity's fragment back stack; a null activity makes it a
 * no-op.
 */
package unnamed

import com.soltelix.base.ui.WiWiHeaderLayout
import com.soltelix.mainapp.main.login.LoginFragment

class LoginBackListener(val fragment: LoginFragment) :
    WiWiHeaderLayout.BackListener {
    override fun onBackClick() {
        fragment.mainActivity?.supportFragmentManager?.popBackStack()
    }
}
