// Stand-in for Facebook Audience Network's AudienceNetworkAds: no ad server is reached here. Every
// load ends on the main looper in onError with a no-fill AdError.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class AudienceNetworkAds {
    public static void initialize(Context context) {}

    /** Delivers a load's no-fill outcome to the listener on the main looper. */
    static void deliver(Ad ad, AdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onError(ad, new AdError(1001, "No fill"));
        });
    }
}
