// Stand-in for AdMob's AdError (play-services-ads).
package com.google.android.gms.ads;

public class AdError {
    public AdError(int code, String message) {}
}
