package unnamed

import androidx.lifecycle.Observer
import com.soltelix.mainapp.main.series.SeriesFragment

/**
 * One observer for the series screen's ad streams: 0 in review, 1 interstitial, 2 banner,
 * 3 rewarded, 4 native. Only the banner has a slot on this screen: when it is switched on, each
 * network with a banner id is asked for one and the first to load fills the slot.
 */
class SeriesFragmentObserver(val index: Int, val fragment: SeriesFragment) : Observer<Boolean?> {
    override fun onChanged(enabled: Boolean?) {
        if (index == 2 && enabled == true) {
            fragment.loadAdmobBanner()
            fragment.loadFacebookBanner()
            fragment.loadMopubBanner()
            fragment.loadUnityBanner()
        }
    }
}
