/*
 * Shows a web page inside the main activity. Once the activity exists, it hides the bottom
 * navigation, locks the drawer closed, wires the header's back button and sets up a WebView before
 * loading a fixed page. Views are fetched through a per-fragment id cache. onDestroyView empties
 * that cache and unlocks the drawer.
 */
package com.soltelix.mainapp.main.privacypolicy

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.drawerlayout.widget.DrawerLayout
import com.soltelix.R
import com.soltelix.base.ui.BaseFragment
import com.soltelix.base.ui.WiWiHeaderLayout
import com.soltelix.mainapp.main.MainActivity
import unnamed.PrivacyPolicyBackListener
import unnamed.PrivacyPolicyWebChromeClient
import unnamed.PrivacyPolicyWebViewClient

class PrivacyPolicyFragment : BaseFragment() {
    var mainActivity: MainActivity? = null

    // Views looked up by id, kept until the view is destroyed.
    var viewCache: HashMap<Int, View?>? = null

    /**
     * This runs after onCreateView, so the header and WebView can already be found by id. The cast
     * throws if the host is not a MainActivity.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mainActivity = activity as MainActivity
        mainActivity?.setBottomNavHidden(true)
        // Locked here and unlocked in onDestroyView; keep the two calls paired.
        mainActivity?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        (findCachedViewById(R.id.header_toolbar) as WiWiHeaderLayout).setOnBackClickListener(PrivacyPolicyBackListener(this))
        val webView = findCachedViewById(R.id.webview) as WebView
        // Page scripts and DOM storage are switched on for the loaded page, while the built-in
        // zoom controls stay off.
        webView.settings.javaScriptEnabled = true
        webView.settings.setAllowContentAccess(true)
        webView.settings.setDomStorageEnabled(true)
        webView.settings.setBuiltInZoomControls(false)
        webView.setWebViewClient(PrivacyPolicyWebViewClient())
        webView.webChromeClient = PrivacyPolicyWebChromeClient(this)
        webView.loadUrl("https://streaming.example/privacy-policy.html")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_privacy_policy, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mainActivity?.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
        clearFindViewByIdCache()
    }

    override fun clearFindViewByIdCache() {
        viewCache?.clear()
    }

    /**
     * A hit in the map is returned directly. On a miss, the id is looked up in the root view and
     * the result is stored. A stored null counts as a miss and is looked up again next time.
     * Before the view exists, it returns null and caches nothing.
     */
    override fun findCachedViewById(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            val root = getView() ?: return null
            view = root.findViewById<View>(id)
            viewCache!![id] = view
        }
        return view
    }

    companion object {
        /**
         * TAG is the fully qualified class name.
         */
        val TAG: String = PrivacyPolicyFragment::class.java.name
    }
}
