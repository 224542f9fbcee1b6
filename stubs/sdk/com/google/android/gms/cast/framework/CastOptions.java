// Stand-in for the Cast framework's CastOptions. Only the receiver id is used here: the stand-in
// draws no media notification or controller and launches no receiver app.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.LaunchOptions;
import com.google.android.gms.cast.framework.media.CastMediaOptions;

public class CastOptions {
    private String receiverApplicationId;

    public String getReceiverApplicationId() {
        return receiverApplicationId;
    }

    public static final class Builder {
        private final CastOptions options = new CastOptions();

        public Builder setReceiverApplicationId(String applicationId) {
            options.receiverApplicationId = applicationId;
            return this;
        }

        public Builder setCastMediaOptions(CastMediaOptions mediaOptions) {
            return this;
        }

        public Builder setLaunchOptions(LaunchOptions launchOptions) {
            return this;
        }

        public Builder setEnableReconnectionService(boolean enabled) {
            return this;
        }

        public CastOptions build() {
            return options;
        }
    }
}
