package unnamed

import androidx.lifecycle.Observer
import com.soltelix.mainapp.main.series.SeriesFragment

/**
 * One observer for the series screen's ad streams: 0 in review, 1 interstitial, 2 banner,
 * 3 rewarded, 4 native. The four ad streams are the start-up flags of AdMob, Audience Network,
 * MoPub and Unity (UserDataViewModel): when a network is ready, it is asked for a banner for the
 * screen's one slot, which the first to load fills.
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
