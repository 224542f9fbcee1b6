// Stand-in for Facebook Audience Network's AudienceNetworkAds: no ad server is reached here. Every
// load ends on the main looper in onError with a no-fill AdError unless a test sets testFill.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class AudienceNetworkAds {
    /** A test sets this to make Audience Network loads fill. */
    public static boolean testFill;

    public static void initialize(Context context) {}

    /** Delivers a load's outcome to the listener on the main looper. */
    static void deliver(Ad ad, AdListener listener, Runnable onFill) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (testFill) onFill.run();
            if (listener == null) return;
            if (testFill) listener.onAdLoaded(ad);
            else listener.onError(ad, new AdError(1001, "No fill"));
        });
    }
}
