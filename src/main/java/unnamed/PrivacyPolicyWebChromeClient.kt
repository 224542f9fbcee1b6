package unnamed

import android.webkit.WebChromeClient
import android.webkit.WebView
import com.soltelix.base.ui.WiWiHeaderLayout
import com.soltelix.mainapp.main.privacypolicy.PrivacyPolicyFragment

/** The header shows the title of the page once it has loaded. */
class PrivacyPolicyWebChromeClient(val fragment: PrivacyPolicyFragment) : WebChromeClient() {
    override fun onReceivedTitle(view: WebView?, title: String?) {
        if (title.isNullOrBlank()) return
        (fragment.findCachedViewById(R.id.header_toolbar) as WiWiHeaderLayout?)?.setHeaderTitle(title)
    }
}
