/*
 * Drives the ad flows through the running app. Each test waits for the MainActivity view model's
 * initialized flags, then opens titles from the home popular row or switches tabs. It then checks
 * what the ad SDKs were given or showed. MobileAds.testFill and MoPub.testFill decide whether
 * requests are filled. Each test turns on what it needs, and noFill turns both off after every
 * test so nothing carries over.
 */
package com.soltelix.mainapp.main

import android.os.Looper
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.MobileAds
import com.mopub.common.MoPub
import com.mopub.common.MoPubReward
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubRewardedVideoListener
import com.mopub.mobileads.MoPubRewardedVideos
import com.soltelix.R
import com.soltelix.base.ui.BottomNavigation
import com.soltelix.mainapp.main.detail.DetailFragment
import com.soltelix.mainapp.main.home.HomeFragment
import com.soltelix.testing.launchApp
import com.soltelix.testing.shownScreen
import com.soltelix.testing.startApp
import com.soltelix.testing.tapTab
import com.soltelix.testing.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The ad SDKs' start-up from the app config, the tabs' banners, and opening a title through navigateWithAd. */
@RunWith(RobolectricTestRunner::class)
class AdTest {

    @After
    fun noFill() {
        MobileAds.testFill = false
        MoPub.testFill = false
    }

    /** Taps the [index]th title of the home screen's popular row, as the user does. */
    private fun tapPopularTitle(activity: MainActivity, index: Int): Int {
        val row = activity.findViewById<RecyclerView>(R.id.rcv_popular)
        // The row creates its child views asynchronously, so the test waits until the tapped child
        // exists.
        waitUntil { row.childCount > index }
        row.getChildAt(index).performClick()
        // Idling the main looper runs the work the click posted before the id is read.
        shadowOf(Looper.getMainLooper()).idle()
        // The id is read from the adapter at the same index as the tapped child, which is the
        // title the detail should show.
        return (activity.supportFragmentManager.findFragmentByTag(HomeFragment.TAG) as HomeFragment).popularAdapter!!.movies[index].id!!
    }

    /**
     * Gives the movie_id argument of the current fragment when that fragment is a visible
     * DetailFragment, and null otherwise.
     */
    private fun shownDetail(activity: MainActivity) =
        (activity.supportFragmentManager.findFragmentByTag(activity.currentFragmentTag) as? DetailFragment)
            ?.takeIf { it.isVisible }?.requireArguments()?.getInt("movie_id")

    @Test
    fun aReadyInterstitialShowsFirstThenNotAgainWithinTheInterval() {
        MobileAds.testFill = true
        val controller = startApp()
        val activity = controller.get()
        // The interstitial flow needs AdMob to have started from the app config.
        waitUntil { MainActivity.getViewModel(activity).admobInitialized.value == true }
        shadowOf(Looper.getMainLooper()).idle()

        // The first tap meets a ready interstitial. No detail shows while the activity is paused,
        // and the first title opens only after it resumes.
        controller.pause()
        val first = tapPopularTitle(activity, 0)
        assertNull(shownDetail(activity))
        controller.resume()
        waitUntil { shownDetail(activity) == first }

        // Back returns to the home screen before the second tap.
        activity.onBackPressed()
        waitUntil { activity.currentFragmentTag == HomeFragment.TAG }
        val second = tapPopularTitle(activity, 1)
        // The second tap falls within the interval after the first ad, so its title opens at once
        // without waiting.
        assertEquals(second, shownDetail(activity))
    }

    @Test
    fun adStartUpHandsTheSdksTheActivitysListeners() {
        MoPub.testFill = true
        val activity = launchApp()
        val viewModel = MainActivity.getViewModel(activity)
        // Waits until MoPub has finished and Tapjoy and Unity have reported any result, then
        // requires every network's flag to be true.
        waitUntil { viewModel.mopubInitialized.value == true && viewModel.tapjoyInitialized.value != null && viewModel.unityInitialized.value != null }
        assertEquals(true, viewModel.admobInitialized.value)
        assertEquals(true, viewModel.fanInitialized.value)
        assertEquals(true, viewModel.unityInitialized.value)
        assertEquals(true, viewModel.tapjoyInitialized.value)
        // The activity's own listener must be the one wired into the interstitial.
        assertSame(activity.mopubAdListener, activity.mopubInterstitial!!.interstitialAdListener)

        val heard = mutableListOf<String>()
        // The listener is swapped after start-up. Hearing the load below shows the SDK reaches
        // whatever the activity's field holds at that moment.
        activity.mopubRewardedListener = object : MoPubRewardedVideoListener {
            override fun onRewardedVideoLoadSuccess(adUnitId: String) { heard += adUnitId }
            override fun onRewardedVideoStarted(adUnitId: String) {}
            override fun onRewardedVideoPlaybackError(adUnitId: String, errorCode: MoPubErrorCode) {}
            override fun onRewardedVideoClicked(adUnitId: String) {}
            override fun onRewardedVideoClosed(adUnitId: String) {}
            override fun onRewardedVideoCompleted(adUnitIds: MutableSet<String>, reward: MoPubReward) {}
            override fun onRewardedVideoLoadFailure(adUnitId: String, errorCode: MoPubErrorCode) {}
        }
        // The rewarded unit id comes from the ad data in the app config.
        val rewardedId = viewModel.adDataLiveData.value!!.mopubData!!.rewardedId!!
        MoPubRewardedVideos.loadRewardedVideo(rewardedId)
        shadowOf(Looper.getMainLooper()).idle()
        // There must be exactly one load success, and it must be for that id.
        assertEquals(listOf(rewardedId), heard)
    }

    @Test
    fun theSeriesTabAsksTheReadyNetworkForItsBanner() {
        MobileAds.testFill = true
        val activity = launchApp()
        // The banner slot is looked up in the series screen's view after the tab switch.
        activity.tapTab(BottomNavigation.Tab.SERIES_TAB)
        val slot = activity.shownScreen().requireView().findViewById<RelativeLayout>(R.id.rl_ads_banner)
        waitUntil { slot.childCount > 0 }
        // With AdMob filling, the slot's first child is an AdMob AdView.
        assertTrue(slot.getChildAt(0) is com.google.android.gms.ads.AdView)
    }
}
