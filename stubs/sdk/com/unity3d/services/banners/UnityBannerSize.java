// Stand-in for Unity Ads' UnityBannerSize.
package com.unity3d.services.banners;

import android.content.Context;

public final class UnityBannerSize {
    public static UnityBannerSize getDynamicSize(Context context) {
        return new UnityBannerSize();
    }
}
