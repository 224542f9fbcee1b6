// Stand-in for AdMob's banner AdView (play-services-ads): an empty view whose load fails with no fill
// unless MobileAds.testFill is set.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public final class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void destroy() {
        adListener = null;
    }

    /**
     * The AdRequest is ignored and no request is sent, unlike AdMob; only the posted outcome
     * reaches the listener.
     */
    public void loadAd(AdRequest request) {
        MobileAds.post(() -> {
            if (adListener == null) return;
            if (MobileAds.testFill) adListener.onAdLoaded();
            else adListener.onAdFailedToLoad(MobileAds.noFill());
        });
    }
}
