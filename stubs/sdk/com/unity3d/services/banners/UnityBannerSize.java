// Stand-in for Unity Ads' UnityBannerSize, in dp.
package com.unity3d.services.banners;

import android.content.Context;

public final class UnityBannerSize {
    private final int width;
    private final int height;

    public UnityBannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** The standard 320x50 banner, or the 728x90 leaderboard on screens at least 728 dp wide. */
    public static UnityBannerSize getDynamicSize(Context context) {
        boolean wide = context.getResources().getConfiguration().screenWidthDp >= 728;
        return wide ? new UnityBannerSize(728, 90) : new UnityBannerSize(320, 50);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
