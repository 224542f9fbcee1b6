/*
 * Lets the WebView navigate only to the privacy policy page; other link navigations are not
 * loaded.
 */
package unnamed

import android.webkit.WebView
import android.webkit.WebViewClient

class PrivacyPolicyWebViewClient : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        return url != "https://streaming.example/privacy-policy.html"
    }
}
