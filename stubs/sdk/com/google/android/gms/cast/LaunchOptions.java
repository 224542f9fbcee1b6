// Stand-in for the Cast SDK's LaunchOptions (play-services-cast): no receiver app is launched here.
package com.google.android.gms.cast;

public class LaunchOptions {
    public static final class Builder {
        public Builder setAndroidReceiverCompatible(boolean compatible) {
            return this;
        }

        public LaunchOptions build() {
            return new LaunchOptions();
        }
    }
}
