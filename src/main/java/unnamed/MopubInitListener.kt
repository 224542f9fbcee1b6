/*
 * When the MoPub SDK reports that initialization has finished, this marks it in the main view
 * model. It then uses the ad config already loaded to create and load an interstitial and to
 * register the rewarded-video listener.
 */
package unnamed

import com.mopub.common.SdkInitializationListener
import com.mopub.mobileads.MoPubInterstitial
import com.mopub.mobileads.MoPubRewardedVideos
import com.soltelix.mainapp.main.MainActivity

class MopubInitListener(@JvmField val activity: MainActivity) : SdkInitializationListener {

    override fun onInitializationFinished() {
        MainActivity.getViewModel(activity).mopubInitialized.postValue(true)
        // Only the current value is read, so if the ad config has not arrived yet no ad is set up
        // here.
        val config = MainActivity.getViewModel(activity).adDataLiveData.value

        if (config != null && config.mopubData != null) {
            // A null or blank interstitial id is skipped, leaving mopubInterstitial unchanged.
            if (config.mopubData?.interstitialId != null && !config.mopubData?.interstitialId.isNullOrBlank()) {
                activity.mopubInterstitial = MoPubInterstitial(activity, config.mopubData?.interstitialId!!)
                activity.mopubInterstitial?.setInterstitialAdListener(activity.mopubAdListener)
                activity.mopubInterstitial?.load()
            }

            if (config.mopubData?.rewardedId != null && !config.mopubData?.rewardedId.isNullOrBlank()) {
                MoPubRewardedVideos.setRewardedVideoListener(activity.rewardedVideoListener)
            }
        }
    }
}
