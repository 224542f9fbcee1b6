package unnamed

import androidx.lifecycle.Observer
import com.unity3d.ads.UnityAds
import com.soltelix.mainapp.main.detail.DetailFragment

/**
 * An ad network finished starting up, so the screen loads its ads. kind: 0 AdMob, 1 Audience
 * Network, 2 MoPub, 3 Tapjoy, 4 Unity (whose finished videos reach the screen's listener).
 */
class AdNetworkObserver(@JvmField val kind: Int, @JvmField val fragment: DetailFragment) : Observer<Boolean> {

    override fun onChanged(ready: Boolean?) {
        if (ready != true || fragment.isDetached || fragment.destroyed || fragment.context == null) return
        when (kind) {
            0 -> fragment.loadAdmobAds()
            1 -> fragment.loadFanAds()
            2 -> fragment.loadMopubAds()
            3 -> fragment.loadTapjoyAds()
            4 -> UnityAds.addListener(fragment.unityAdsListener)
            else -> throw IllegalArgumentException("No ad network $kind")
        }
    }
}
