// Stand-in for MoPub's MoPubRewardedVideos: loads fail with NO_FILL unless MoPub.testFill is set; a
// filled video, when shown, starts, completes with its reward and closes at once.
package com.mopub.mobileads;

import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class MoPubRewardedVideos {
    private static MoPubRewardedVideoListener listener;
    private static final Set<String> loaded = new HashSet<>();

    public static void setRewardedVideoListener(MoPubRewardedVideoListener rewardedVideoListener) {
        listener = rewardedVideoListener;
    }

    public static void loadRewardedVideo(String adUnitId) {
        MoPub.post(() -> {
            // testFill is read when the posted task runs, so setting it after the load call still
            // counts.
            if (MoPub.testFill) loaded.add(adUnitId);
            if (listener == null) return;
            if (MoPub.testFill) listener.onRewardedVideoLoadSuccess(adUnitId);
            else listener.onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.NO_FILL);
        });
    }

    public static boolean hasRewardedVideo(String adUnitId) {
        return loaded.contains(adUnitId);
    }

    public static void showRewardedVideo(String adUnitId) {
        // A show with nothing loaded posts no callback.
        if (!loaded.remove(adUnitId)) return;
        MoPub.post(() -> {
            if (listener == null) return;
            listener.onRewardedVideoStarted(adUnitId);
            listener.onRewardedVideoCompleted(Collections.singleton(adUnitId), new MoPubReward());
            listener.onRewardedVideoClosed(adUnitId);
        });
    }
}
