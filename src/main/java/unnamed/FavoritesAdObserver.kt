package unnamed

import androidx.lifecycle.Observer
import com.soltelix.mainapp.main.favorites.FavoritesFragment

/**
 * One observer for the start-up flags of the favorites screen's ad networks (UserDataViewModel):
 * 1 AdMob, 2 Audience Network, 3 MoPub, 4 Unity (0, the in-review flag, asks for nothing). When a
 * network is ready, it is asked for a banner for the screen's one slot, which the first to load
 * fills.
 */
class FavoritesAdObserver(val index: Int, val fragment: FavoritesFragment) : Observer<Boolean?> {
    override fun onChanged(enabled: Boolean?) {
        if (enabled != true) return
        when (index) {
            1 -> FavoritesFragment.loadAdmobBanner(fragment)
            2 -> FavoritesFragment.loadFacebookBanner(fragment)
            3 -> FavoritesFragment.loadMopubBanner(fragment)
            4 -> FavoritesFragment.loadUnityBanner(fragment)
        }
    }
}
