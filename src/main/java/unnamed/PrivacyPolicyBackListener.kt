/*
 * Back-button handler for the privacy policy header; it pops the activity's fragment back stack
 * and does nothing when there is no activity.
 */
package unnamed

import com.soltelix.base.ui.WiWiHeaderLayout
import com.soltelix.mainapp.main.privacypolicy.PrivacyPolicyFragment

class PrivacyPolicyBackListener(
    val fragment: PrivacyPolicyFragment
) : WiWiHeaderLayout.BackListener {

    override fun onBackClick() {
        fragment.mainActivity?.supportFragmentManager?.popBackStack()
    }
}
