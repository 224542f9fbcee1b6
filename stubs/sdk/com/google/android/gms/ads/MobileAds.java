// Stand-in for AdMob's MobileAds (play-services-ads, the pre-v20 API the app calls): no ad server is
// reached here. Every AdMob load ends on the main looper in the no-fill failure unless a test sets testFill.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MobileAds {
    /** A test sets this to make AdMob loads fill. */
    public static boolean testFill;

    public static void initialize(Context context, String applicationId) {}

    public static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    public static LoadAdError noFill() {
        return new LoadAdError(3, "No fill");
    }
}
