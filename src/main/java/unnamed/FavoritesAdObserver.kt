package unnamed

import androidx.lifecycle.Observer
import com.soltelix.mainapp.main.favorites.FavoritesFragment

/**
 * One observer for the favorites screen's ad streams: 0 in review, 1 interstitial, 2 banner,
 * 3 rewarded, 4 native. The four ad streams are the start-up flags of AdMob, Audience Network,
 * MoPub and Unity (UserDataViewModel): when a network is ready, it is asked for a banner for the
 * screen's one slot, which the first to load fills.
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
