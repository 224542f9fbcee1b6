// Stand-in for the Tapjoy SDK's entry point (12.x API): connecting succeeds, but placements never
// have content. Callbacks run on the main looper.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.Hashtable;

public final class Tapjoy {
    private static final TJPrivacyPolicy privacyPolicy = new TJPrivacyPolicy();

    public static void connect(Context context, String sdkKey, Hashtable<String, ?> flags, TJConnectListener listener) {
        post(listener::onConnectSuccess);
    }

    public static TJPlacement getPlacement(String placementName, TJPlacementListener listener) {
        return new TJPlacement(placementName, listener);
    }

    public static void setEarnedCurrencyListener(TJEarnedCurrencyListener listener) {}

    public static TJPrivacyPolicy getPrivacyPolicy() {
        return privacyPolicy;
    }

    public static void onActivityStart(Activity activity) {}

    public static void onActivityStop(Activity activity) {}

    static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
