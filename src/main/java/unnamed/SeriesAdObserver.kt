package unnamed

import androidx.lifecycle.Observer
import com.soltelix.mainapp.main.series.SeriesFragment

/**
 * One observer for the start-up flags of the series screen's ad networks (UserDataViewModel):
 * 1 AdMob, 2 Audience Network, 3 MoPub, 4 Unity (0, the in-review flag, asks for nothing). When a
 * network is ready, it is asked for a banner for the screen's one slot, which the first to load
 * fills.
 */
class SeriesAdObserver(val index: Int, val fragment: SeriesFragment) : Observer<Boolean?> {
    override fun onChanged(enabled: Boolean?) {
        if (enabled != true) return
        when (index) {
            1 -> fragment.loadAdmobBanner()
            2 -> fragment.loadFacebookBanner()
            3 -> fragment.loadMopubBanner()
            4 -> fragment.loadUnityBanner()
        }
    }
}
