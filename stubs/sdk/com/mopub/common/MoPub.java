// Stand-in for the MoPub SDK's entry point (com.mopub.common.MoPub, a discontinued SDK): initialising
// succeeds, the lifecycle calls do nothing, and no ad ever fills unless a test sets testFill. Outcomes
// are delivered on the main looper.
package com.mopub.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class MoPub {
    /** A test sets this to make MoPub loads fill. */
    public static boolean testFill;

    public static void initializeSdk(Context context, SdkConfiguration configuration, SdkInitializationListener listener) {
        post(listener::onInitializationFinished);
    }

    public static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    public static void onCreate(Activity activity) {}

    public static void onStart(Activity activity) {}

    public static void onRestart(Activity activity) {}

    public static void onResume(Activity activity) {}

    public static void onPause(Activity activity) {}

    public static void onStop(Activity activity) {}

    public static void onDestroy(Activity activity) {}

    public static void onBackPressed(Activity activity) {}
}
