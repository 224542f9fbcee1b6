// Stand-in for the Cast framework's CastContext: reads the app's OptionsProvider from the manifest
// like the SDK does, and stands for a host on which no receiver device is found. A test can start
// and end a session with a pretend receiver (startTestSession, endTestSession), which drives the
// session and cast-state listeners.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import java.util.ArrayList;
import java.util.List;

public class CastContext {
    static final String OPTIONS_PROVIDER_KEY = "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";
    private static CastContext sharedInstance;

    private final Context application;
    private final CastOptions castOptions;
    private final SessionManager sessionManager;
    private final List<CastStateListener> castStateListeners = new ArrayList<>();
    private int castState = CastState.NO_DEVICES_AVAILABLE;

    private CastContext(Context application) {
        this.application = application;
        castOptions = readOptions(application);
        sessionManager = new SessionManager(application, this);
    }

    /** Throws IllegalStateException when the manifest names no usable OptionsProvider, as the SDK does. */
    public static synchronized CastContext getSharedInstance(Context context) {
        Context application = context.getApplicationContext();
        if (sharedInstance == null || sharedInstance.application != application) {
            sharedInstance = new CastContext(application);
        }
        return sharedInstance;
    }

    public CastOptions getCastOptions() {
        return castOptions;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public void addCastStateListener(CastStateListener listener) {
        if (!castStateListeners.contains(listener)) castStateListeners.add(listener);
    }

    public void removeCastStateListener(CastStateListener listener) {
        castStateListeners.remove(listener);
    }

    void setCastState(int state) {
        if (state == castState) return;
        castState = state;
        for (CastStateListener listener : new ArrayList<>(castStateListeners)) listener.onCastStateChanged(state);
    }

    /** For tests: a receiver appears and a session with it starts. */
    public static void startTestSession(Context context) {
        getSharedInstance(context).sessionManager.startSession();
    }

    /** For tests: the current session ends and its receiver goes away. */
    public static void endTestSession(Context context) {
        getSharedInstance(context).sessionManager.endSession();
    }

    private static CastOptions readOptions(Context application) {
        try {
            Bundle metaData = application.getPackageManager()
                .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA).metaData;
            String providerName = metaData == null ? null : metaData.getString(OPTIONS_PROVIDER_KEY);
            if (providerName == null) throw new IllegalStateException(OPTIONS_PROVIDER_KEY + " is not declared");
            OptionsProvider provider = (OptionsProvider) Class.forName(providerName).getDeclaredConstructor().newInstance();
            return provider.getCastOptions(application);
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Cannot read the cast options", e);
        }
    }
}
