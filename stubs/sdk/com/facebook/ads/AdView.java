// Stand-in for Facebook Audience Network's banner AdView: an empty view whose load fails with no fill.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public final class AdView extends FrameLayout implements Ad {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public LoadConfig buildLoadAdConfig() {
        return new LoadConfig();
    }

    public void loadAd(LoadConfig config) {
        AudienceNetworkAds.deliver(this, config == null ? null : config.listener);
    }

    @Override
    public void destroy() {}

    /** The load configuration and its builder. */
    public static final class LoadConfig {
        private AdListener listener;

        public LoadConfig withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public LoadConfig build() {
            return this;
        }
    }
}
