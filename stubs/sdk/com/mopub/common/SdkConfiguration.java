// Stand-in for MoPub's SdkConfiguration.
package com.mopub.common;

import com.mopub.common.logging.MoPubLog;

public final class SdkConfiguration {
    private SdkConfiguration() {}

    public static final class Builder {
        /**
         * Drops the ad unit id and log level.
         */
        public Builder(String adUnitId) {}

        public Builder withLogLevel(MoPubLog.LogLevel logLevel) {
            return this;
        }

        public SdkConfiguration build() {
            return new SdkConfiguration();
        }
    }
}
