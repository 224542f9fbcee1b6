// Stand-in for Unity Ads' BannerView: an empty view whose load fails with no fill.
package com.unity3d.services.banners;

import android.app.Activity;
import android.widget.FrameLayout;
import com.unity3d.ads.UnityAds;

public final class BannerView extends FrameLayout {
    private IListener listener;

    /**
     * The placement id and size are ignored, unlike Unity Ads, where they choose the banner
     * loaded.
     */
    public BannerView(Activity activity, String placementId, UnityBannerSize size) {
        super(activity);
    }

    public void setListener(IListener listener) {
        this.listener = listener;
    }

    public void load() {
        UnityAds.post(() -> {
            if (listener != null) listener.onBannerFailedToLoad(this, new BannerErrorInfo());
        });
    }

    public void destroy() {
        listener = null;
    }

    public interface IListener {
        void onBannerLoaded(BannerView bannerAdView);

        void onBannerClick(BannerView bannerAdView);

        void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo);

        void onBannerLeftApplication(BannerView bannerAdView);
    }
}
