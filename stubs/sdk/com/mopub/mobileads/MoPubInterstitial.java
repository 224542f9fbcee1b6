// Stand-in for MoPub's MoPubInterstitial: fails with NO_FILL unless MoPub.testFill is set; a filled
// ad, when shown, is shown and dismissed at once.
package com.mopub.mobileads;

import android.app.Activity;
import com.mopub.common.MoPub;

public final class MoPubInterstitial {
    private InterstitialAdListener interstitialAdListener;
    private boolean ready;

    /**
     * Unlike MoPub, the activity and ad unit id are ignored.
     */
    public MoPubInterstitial(Activity activity, String adUnitId) {}

    public InterstitialAdListener getInterstitialAdListener() {
        return interstitialAdListener;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        interstitialAdListener = listener;
    }

    public void load() {
        MoPub.post(() -> {
            // testFill is read when the posted task runs, and ready is set even with no listener.
            ready = MoPub.testFill;
            if (interstitialAdListener == null) return;
            if (ready) interstitialAdListener.onInterstitialLoaded(this);
            else interstitialAdListener.onInterstitialFailed(this, MoPubErrorCode.NO_FILL);
        });
    }

    public boolean isReady() {
        return ready;
    }

    public boolean show() {
        if (!ready) return false;
        ready = false;
        MoPub.post(() -> {
            if (interstitialAdListener == null) return;
            interstitialAdListener.onInterstitialShown(this);
            interstitialAdListener.onInterstitialDismissed(this);
        });
        return true;
    }

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }
}
