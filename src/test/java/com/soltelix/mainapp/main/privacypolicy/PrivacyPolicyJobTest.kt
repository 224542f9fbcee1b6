/*
 * Opens the privacy policy from the side menu and checks that its WebView loads the fixed policy
 * URL. The WebView's client must let that URL load in place and take over any other URL. Tapping
 * the header's first child then goes back to home and removes the policy fragment.
 */
package com.soltelix.mainapp.main.privacypolicy

import android.webkit.WebView
import com.soltelix.R
import com.soltelix.base.ui.WiWiHeaderLayout
import com.soltelix.mainapp.main.home.HomeFragment
import com.soltelix.testing.chooseMenuItem
import com.soltelix.testing.launchApp
import com.soltelix.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The privacy policy, opened from the side menu. */
@RunWith(RobolectricTestRunner::class)
class PrivacyPolicyJobTest {

    @Test
    fun thePolicyPageLoadsAloneInTheWebViewAndBackReturns() {
        val activity = launchApp("privacy-job-device")
        val fragments = activity.supportFragmentManager
        activity.chooseMenuItem(R.id.menu_privacy_policy)
        waitUntil { fragments.findFragmentByTag(PrivacyPolicyFragment.TAG)?.isVisible == true }
        val page = fragments.findFragmentByTag(PrivacyPolicyFragment.TAG)!!.requireView()

        val web = shadowOf(page.findViewById<WebView>(R.id.webview))
        val url = "https://streaming.example/privacy-policy.html"
        assertEquals(url, web.lastLoadedUrl)
        // Returning false leaves the load to the WebView itself, while true means the client
        // handles it. A null view is passed, so the client's decision here may rest only on the
        // URL.
        assertFalse(web.webViewClient.shouldOverrideUrlLoading(null, url))
        assertTrue(web.webViewClient.shouldOverrideUrlLoading(null, "https://elsewhere.example/"))

        page.findViewById<WiWiHeaderLayout>(R.id.header_toolbar).getChildAt(0).performClick()
        waitUntil { fragments.findFragmentByTag(HomeFragment.TAG)?.isVisible == true }
        // After going back the policy fragment is gone from the manager, not merely hidden.
        assertNull(fragments.findFragmentByTag(PrivacyPolicyFragment.TAG))
    }
}
