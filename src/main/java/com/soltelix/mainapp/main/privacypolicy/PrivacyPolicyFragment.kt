package com.soltelix.mainapp.main.privacypolicy

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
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
     * Runs after onCreateView, so the view exists; before that findCachedViewById returns null and
     * the casts below would throw.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Throws if the host activity is not a MainActivity.
        mainActivity = activity as MainActivity
        mainActivity?.setBottomNavVisible(true)
        // Set to 1 here and back to 0 in onDestroyView; keep the two calls paired.
        mainActivity?.setDrawerLockMode2(1)
        (findCachedViewById(R.id.header_toolbar) as WiWiHeaderLayout).setOnBackClickListener(PrivacyPolicyBackListener(this))
        val mWebView = findCachedViewById(R.id.webview) as WebView
        mWebView.settings.javaScriptEnabled = true
        mWebView.settings.setAllowContentAccess(true)
        mWebView.settings.setDomStorageEnabled(true)
        mWebView.settings.setBuiltInZoomControls(false)
        mWebView.setWebViewClient(PrivacyPolicyWebViewClient())
        mWebView.webChromeClient = PrivacyPolicyWebChromeClient(this)
        mWebView.loadUrl("https://streaming.example/privacy-policy.html")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_privacy_policy, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mainActivity?.setDrawerLockMode2(0)
        clearFindViewByIdCache()
    }

    override fun clearFindViewByIdCache() {
        viewCache?.clear()
    }

    /**
     * Returns null while no view exists. Ids not found are stored as null, so they are searched
     * again on every call.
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
        val TAG: String = PrivacyPolicyFragment::class.java.name
    }
}
