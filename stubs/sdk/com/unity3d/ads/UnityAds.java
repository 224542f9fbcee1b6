// Stand-in for Unity Ads (3.7 API, com.unity3d.ads.UnityAds): initialising succeeds, but no placement
// is ever ready unless a test sets testFill; showing an unready placement reports a show error.
// Callbacks run on the main looper.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;

public final class UnityAds {
    /** A test sets this to make every placement ready after initialisation. */
    public static boolean testFill;

    private static final List<IUnityAdsListener> listeners = new ArrayList<>();
    private static boolean initialized;

    public static void initialize(Context context, String gameId, boolean testMode, IUnityAdsInitializationListener listener) {
        post(() -> {
            initialized = true;
            listener.onInitializationComplete();
        });
    }

    public static void addListener(IUnityAdsListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public static void removeListener(IUnityAdsListener listener) {
        listeners.remove(listener);
    }

    public static boolean isReady(String placementId) {
        return initialized && testFill;
    }

    public static void show(Activity activity, String placementId) {
        boolean ready = isReady(placementId);
        post(() -> {
            for (IUnityAdsListener listener : new ArrayList<>(listeners)) {
                if (!ready) {
                    listener.onUnityAdsError(UnityAdsError.SHOW_ERROR, "Placement " + placementId + " is not ready");
                    continue;
                }
                listener.onUnityAdsStart(placementId);
                listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
            }
        });
    }

    /** Runs a callback on the main looper. */
    public static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    public enum FinishState {
        ERROR, SKIPPED, COMPLETED
    }

    public enum UnityAdsError {
        NOT_INITIALIZED, SHOW_ERROR
    }

    public enum UnityAdsInitializationError {
        INTERNAL_ERROR
    }
}
