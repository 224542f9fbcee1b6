/*
 * Drives the main screen's navigation as a user would and checks which fragment ends up shown.
 * choose opens the drawer, lets it settle, picks a menu item and settles again. assertShows then
 * waits for the fragment under currentFragmentTag to become visible and requires it to be the only
 * visible one. The theme test writes the dark-mode preference before startApp, so the stored
 * choice is what the start reads.
 */
package com.soltelix.mainapp.main

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import com.google.android.material.navigation.NavigationView
import com.soltelix.R
import com.soltelix.base.api.model.HomeMovies.Companion.MovieType
import com.soltelix.base.api.model.UserInfo
import com.soltelix.base.ui.BottomNavigation
import com.soltelix.base.ui.BottomNavigation.Tab
import com.soltelix.mainapp.main.download.DownloadListFragment
import com.soltelix.mainapp.main.dub.DubFragment
import com.soltelix.mainapp.main.favorites.FavoritesFragment
import com.soltelix.mainapp.main.home.HomeFragment
import com.soltelix.mainapp.main.movie.MovieFragment
import com.soltelix.mainapp.main.privacypolicy.PrivacyPolicyFragment
import com.soltelix.mainapp.main.profile.ProfileFragment
import com.soltelix.mainapp.main.search.SearchFragment
import com.soltelix.mainapp.main.series.SeriesFragment
import com.soltelix.mainapp.main.showall.ShowAllFragment
import com.soltelix.testing.TestServer
import com.soltelix.testing.chooseMenuItem
import com.soltelix.testing.launchApp
import com.soltelix.testing.startApp
import com.soltelix.testing.waitUntil
import com.suke.widget.SwitchButton
import de.hdodenhof.circleimageview.CircleImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.AppPreferences
import java.time.Duration
import kotlin.reflect.KClass

/** The side menu and its header, the bottom bar and back, the theme switch. */
@RunWith(RobolectricTestRunner::class)
class NavigationTest {

    @Test
    fun sideMenuItemsOpenTheirScreensOrLinksAndCloseTheDrawer() {
        val activity = launchApp()
        // Each pair is a menu item and the fragment class it must show; Home comes last, so
        // picking it is checked from another screen rather than from Home itself.
        val screens = listOf(R.id.menu_video_downloaded to DownloadListFragment::class, R.id.menu_search to SearchFragment::class,
            R.id.menu_history to ShowAllFragment::class, R.id.menu_favorites to FavoritesFragment::class,
            R.id.menu_privacy_policy to PrivacyPolicyFragment::class, R.id.menu_home to HomeFragment::class)
        for ((item, screen) in screens) {
            choose(activity, item)
            assertShows(activity, screen)
        }
        // The history item reuses ShowAllFragment, told which list to show by the MOVIE_TYPE_KEY
        // argument holding the history type.
        assertEquals(MovieType.HISTORY.type, activity.supportFragmentManager.findFragmentByTag(ShowAllFragment.TAG)!!
            .requireArguments().getString(ShowAllFragment.MOVIE_TYPE_KEY))
        // These two items leave the app: each must start an outside ACTION_VIEW intent with an
        // https address, read from the activity's record of started activities.
        for (item in listOf(R.id.menu_join_group, R.id.menu_contact_us)) {
            choose(activity, item)
            val sent = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, sent.action)
            assertTrue(sent.dataString!!.startsWith("https://"))
        }
    }

    @Test
    fun drawerHeaderShowsTheUsersAvatarFrameAndTheThemesBackground() {
        val activity = launchApp()
        val viewModel = MainActivity.getViewModel(activity)
        // The side menu's colour comes from the theme, so it is compared only once a theme has
        // arrived.
        waitUntil { viewModel.appThemeLiveData.value != null }
        val theme = viewModel.appThemeLiveData.value!!
        assertEquals(Color.parseColor(theme.sideMenuNormalValue),
            (activity.findViewById<View>(R.id.side_menu).background as ColorDrawable).color)

        val header = activity.findViewById<NavigationView>(R.id.side_menu).getHeaderView(0)
        val avatar = header.findViewById<CircleImageView>(R.id.menu_user_ava)
        val frame = header.findViewById<ImageView>(R.id.menu_user_ava_frame)
        val images = TestServer.baseUrl + "images/"
        // With a frame URL, the frame shows once its image has loaded and the avatar's own border
        // drops to 0.
        viewModel.userInfoLiveData.value = UserInfo(1, "me", 0, images + "avatar-1.png", images + "frame-1.png", 0)
        waitUntil { frame.drawable != null }
        assertEquals(View.VISIBLE, frame.visibility)
        assertEquals(0, avatar.borderWidth)

        // With no frame, the frame hides and the avatar gets a border of the space_3 dimension;
        // these are checked without waiting, so the observer must apply them at once.
        viewModel.userInfoLiveData.value = UserInfo(1, "me", 0, images + "avatar-1.png", null, 0)
        assertEquals(View.GONE, frame.visibility)
        assertEquals(activity.resources.getDimension(R.dimen.space_3).toInt(), avatar.borderWidth)
    }

    @Test
    fun eachTabShowsItsScreenAndIsMarkedSelected() {
        val activity = launchApp()
        val bar = activity.findViewById<BottomNavigation>(R.id.bottom_navigation)
        val screens = mapOf(Tab.MOVIE_TAB to MovieFragment::class, Tab.SERIES_TAB to SeriesFragment::class,
            Tab.DUB_TAB to DubFragment::class, Tab.FAVORITES_TAB to FavoritesFragment::class,
            Tab.USER_TAB to ProfileFragment::class, Tab.HOME_TAB to HomeFragment::class)
        for ((tab, screen) in screens) {
            // Clicks the bar's child at the tab's ordinal, so the bar's children must sit in Tab
            // declaration order.
            bar.getChildAt(tab.ordinal).performClick()
            assertShows(activity, screen)
            assertEquals(View.VISIBLE, bar.visibility)
            assertEquals(tab, bar.selectedTab)
            // Only the clicked tab's view may be marked selected.
            Tab.values().forEach { assertEquals(it == tab, bar.getChildAt(it.ordinal).isSelected) }
        }
    }

    @Test
    fun backClosesTheDrawerThenAsksTheScreenThenLeaves() {
        val activity = launchApp()
        // Search is opened first so that back has a screen other than Home to leave; whether the
        // drawer closed is not checked here.
        choose(activity, R.id.menu_search, close = false)
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        activity.openDrawer()
        settle(activity)
        // With the drawer open, the first back closes only the drawer and leaves Search showing;
        // the next returns Home and the third, from Home, finishes the activity.
        activity.onBackPressed()
        settle(activity)
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        assertShows(activity, SearchFragment::class)
        activity.onBackPressed()
        settle(activity)
        assertShows(activity, HomeFragment::class)
        activity.onBackPressed()
        settle(activity)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun themeSwitchStoresAndAppliesDarkModeAndStartsAsStored() {
        // Written with commit before startApp, so the value is stored before the activity reads
        // it.
        AppPreferences(RuntimeEnvironment.getApplication()).preferences.edit().putBoolean("dark_mode_key", true).commit()
        val controller = startApp()
        assertTrue(isNight(controller.get()))
        assertTrue(themeSwitch(controller.get()).isChecked)
        val viewModel = MainActivity.getViewModel(controller.get())
        waitUntil { viewModel.appThemeLiveData.value != null }
        assertEquals(Color.parseColor(viewModel.appThemeLiveData.value!!.sideMenuDarkValue),
            (controller.get().findViewById<View>(R.id.side_menu).background as ColorDrawable).color)

        // Toggling must store false, take the configuration out of night mode and leave the switch
        // unchecked, after a settle for the change to apply.
        themeSwitch(controller.get()).toggle()
        settle(controller.get())
        assertFalse(AppPreferences(controller.get()).isDarkMode())
        assertFalse(isNight(controller.get()))
        assertFalse(themeSwitch(controller.get()).isChecked)
    }

    private fun themeSwitch(activity: MainActivity) =
        activity.findViewById<NavigationView>(R.id.side_menu).getHeaderView(0).findViewById<SwitchButton>(R.id.theme_switch)

    /**
     * Keeps only the night bits of uiMode, as the field also carries the UI mode type.
     */
    private fun isNight(activity: MainActivity) =
        activity.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES

    /** Lets the drawer's slide run: its steps are taken as the screen is drawn, frame by frame. */
    private fun settle(activity: MainActivity) = repeat(50) {
        // 50 steps of 20 ms move the clock by one second in all.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        activity.window.decorView.draw(Canvas())
    }

    /** Opens the drawer from the screen's header menu, as the user does, and picks [item]. */
    private fun choose(activity: MainActivity, item: Int, close: Boolean = true) {
        activity.openDrawer()
        settle(activity)
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
        activity.chooseMenuItem(item)
        settle(activity)
        if (close) assertFalse(drawer.isDrawerOpen(GravityCompat.START))
    }

    private fun assertShows(activity: MainActivity, screen: KClass<out Fragment>) {
        // Waits first, as the fragment transaction may still be pending when the menu or tab
        // handler returns.
        waitUntil { activity.supportFragmentManager.findFragmentByTag(activity.currentFragmentTag)?.isVisible == true }
        val shown = activity.supportFragmentManager.findFragmentByTag(activity.currentFragmentTag)!!
        assertEquals(screen, shown::class)
        assertEquals(listOf(shown), activity.supportFragmentManager.fragments.filter { it.isVisible })
    }
}
