// Stand-in for AdMob's AdRequest (play-services-ads): carries nothing, there is no targeting here.
package com.google.android.gms.ads;

public final class AdRequest {
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
