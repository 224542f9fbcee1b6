/*
 * Maps the tapped bottom-bar tab to its fragment's tag and leaves the fragment switch to the main
 * activity's navigateToFragment.
 */
package unnamed

import com.soltelix.base.ui.BottomNavigation
import com.soltelix.mainapp.main.MainActivity
import com.soltelix.mainapp.main.dub.DubFragment
import com.soltelix.mainapp.main.favorites.FavoritesFragment
import com.soltelix.mainapp.main.home.HomeFragment
import com.soltelix.mainapp.main.movie.MovieFragment
import com.soltelix.mainapp.main.profile.ProfileFragment
import com.soltelix.mainapp.main.series.SeriesFragment

/** Opens the screen of the bottom-bar tab the user taps. */
class BottomTabListener(val activity: MainActivity) : BottomNavigation.OnTabSelectedListener {

    override fun onTabSelected(tab: BottomNavigation.Tab) {
        // As an expression the when must cover every tab, so a tab added without a branch fails to
        // compile rather than opening nothing.
        val fragmentTag = when (tab) {
            BottomNavigation.Tab.HOME_TAB -> HomeFragment.TAG
            BottomNavigation.Tab.MOVIE_TAB -> MovieFragment.TAG
            BottomNavigation.Tab.SERIES_TAB -> SeriesFragment.TAG
            BottomNavigation.Tab.DUB_TAB -> DubFragment.TAG
            BottomNavigation.Tab.FAVORITES_TAB -> FavoritesFragment.TAG
            BottomNavigation.Tab.USER_TAB -> ProfileFragment.TAG
        }
        activity.navigateToFragment(fragmentTag)
    }
}
