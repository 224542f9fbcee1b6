// Stand-in for MoPub's banner MoPubView: an empty view whose load fails with NO_FILL unless
// MoPub.testFill is set.
package com.mopub.mobileads;

import android.content.Context;
import android.widget.FrameLayout;
import com.mopub.common.MoPub;

public final class MoPubView extends FrameLayout {
    private String adUnitId;
    private MoPubAdSize adSize;
    private BannerAdListener bannerAdListener;

    public MoPubView(Context context) {
        super(context);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public MoPubAdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(MoPubAdSize adSize) {
        this.adSize = adSize;
    }

    public BannerAdListener getBannerAdListener() {
        return bannerAdListener;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        bannerAdListener = listener;
    }

    /**
     * The ad unit id and size are never read.
     */
    public void loadAd() {
        MoPub.post(() -> {
            if (bannerAdListener == null) return;
            if (MoPub.testFill) bannerAdListener.onBannerLoaded(this);
            else bannerAdListener.onBannerFailed(this, MoPubErrorCode.NO_FILL);
        });
    }

    /**
     * Only the listener is dropped here, so a load result already posted is not delivered.
     */
    public void destroy() {
        bannerAdListener = null;
    }

    public enum MoPubAdSize {
        HEIGHT_90
    }

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }
}
