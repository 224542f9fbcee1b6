package unnamed

import com.mopub.mobileads.MoPubRewardedVideoListener

/**
 * What a screen hands MainActivity to hear about MoPub's rewarded video. MoPub keeps one
 * listener, MainActivity's forwarder, which passes each event on to the current callback.
 */
interface RewardedVideoCallback : MoPubRewardedVideoListener
