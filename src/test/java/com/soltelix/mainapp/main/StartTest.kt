/*
 * Checks the launch path and how the fetched configs land in the view model and preferences. The
 * first test launches without extras, so the splash shows, and Home replaces it once 1.6 seconds
 * of looper time pass. It then fetches the same config, theme and coin data from the Koin
 * ApiService and compares them with what the view model holds and stored. The last test feeds the
 * view model's observers directly, with a config that leaves most fields null and with a theme
 * error.
 */
package com.soltelix.mainapp.main

import android.os.Looper
import com.soltelix.base.api.model.AppConfig
import com.soltelix.base.api.model.AppConfigData
import com.soltelix.base.datahandling.Result
import com.soltelix.mainapp.main.home.HomeFragment
import com.soltelix.mainapp.main.splash.SplashFragment
import com.soltelix.testing.TestServer
import com.soltelix.testing.launchApp
import com.soltelix.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.ApiService
import java.time.Duration

/** The start, from the launcher to the home screen, with the configs applied. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun launcherShowsTheSplashThenHomeAndAppliesTheConfigs() {
        TestServer.pointApp()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(activity.supportFragmentManager.findFragmentByTag(SplashFragment.TAG)!!.isVisible)
        // 1.6 seconds of looper time must be enough for the splash to hand over to Home.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600))
        assertTrue(activity.supportFragmentManager.findFragmentByTag(HomeFragment.TAG)!!.isVisible)
        assertEquals(HomeFragment.TAG, activity.currentFragmentTag)

        val api = GlobalContext.get().get<ApiService>()
        val config = api.getAppConfig().blockingFirst().data!!
        val theme = api.getAppTheme().blockingFirst()
        val viewModel = MainActivity.getViewModel(activity)
        val prefs = viewModel.appPreferences.preferences
        // Waits for the theme's stored key and both LiveData values, as each arrives through its
        // own request.
        waitUntil { prefs.contains("theme_side_menu_dark_value") && viewModel.coinConfigLiveData.value != null &&
            viewModel.appConfigLiveData.value != null }
        assertEquals(config.showAdsInPlayer, prefs.getBoolean("show_ads_id_player", false))
        assertEquals(config.castAppId, prefs.getString("google_cast_app_id", null))
        assertEquals(config.timeShowAdsDetail, viewModel.adsRefreshIntervalMillis)
        assertEquals(config.inReview, viewModel.inReviewLiveData.value)
        assertEquals(config.adData, viewModel.adDataLiveData.value)
        assertEquals(api.getCoinConfig().blockingFirst(), viewModel.coinConfigLiveData.value)
        assertEquals(theme.headerType, prefs.getInt("theme_header_type", -1))
        assertEquals(theme.headerNormalValue, prefs.getString("theme_header_normal_value", null))
        assertEquals(theme.sideMenuDarkValue, prefs.getString("theme_side_menu_dark_value", null))
        assertEquals(theme, viewModel.appThemeLiveData.value)
    }

    @Test
    fun firstLaunchTimeIsStoredOnceOnly() {
        val prefs = MainActivity.getViewModel(launchApp()).appPreferences.preferences
        val first = prefs.getLong("first_time_launch_app", 0)
        assertTrue(first > 0)
        // Five seconds pass before the second launch, so a rewritten timestamp would differ from
        // the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        launchApp()
        assertEquals(first, prefs.getLong("first_time_launch_app", 0))
    }

    @Test
    fun aConfigKeepsWhatItDoesNotCarry() {
        val viewModel = MainActivity.getViewModel(launchApp())
        waitUntil { viewModel.appConfigLiveData.value != null }
        val prefs = viewModel.appPreferences.preferences
        // A config carrying only inReview: the flag updates, while the null fields keep the ad
        // interval at 120000 ms (two minutes), the player-ads flag on and the cast id as already
        // stored.
        viewModel.AppConfigObserver().onNext(Result(AppConfigData(AppConfig(true, null, null, null, null, null)), null))
        assertEquals(true, viewModel.inReviewLiveData.value)
        assertEquals(120000L, viewModel.adsRefreshIntervalMillis)
        assertTrue(prefs.getBoolean("show_ads_id_player", false))
        assertEquals("LOCAL0001", prefs.getString("google_cast_app_id", null))

        // After a failed theme request and an idle looper the LiveData holds no theme, yet the
        // stored side-menu colour is kept.
        viewModel.AppThemeObserver().onError(com.soltelix.base.api.model.Error(500, "down"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(null, viewModel.appThemeLiveData.value)
        assertFalse(prefs.getString("theme_side_menu_normal_value", null).isNullOrEmpty())
    }
}
