// Stand-in for the Cast SDK's internal Logger, which the app's copy of the cast-join deep-link
// handling (MainActivity.processIntent) calls.
package com.google.android.gms.cast.internal;

import android.util.Log;

public class Logger {
    private final String tag;

    public Logger(String tag) {
        this.tag = tag;
    }

    public boolean isLoggable() {
        return Log.isLoggable(tag, Log.DEBUG);
    }

    public void log(String format, Object... args) {
        if (isLoggable()) Log.d(tag, String.format(format, args));
    }
}
