// Stands in for the ad SDK com.bytedance.sdk.openadsdk (not served): the settings TTAdSdk.init takes;
// the stand-in reads only the app id.
package com.bytedance.sdk.openadsdk;

public final class TTAdConfig {
    final String appId;

    private TTAdConfig(Builder builder) {
        appId = builder.appId;
    }

    public static final class Builder {
        private String appId = "";

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        /**
         * The SDK's TTAdConfig keeps the name for getAppName; this stub drops it.
         */
        public Builder appName(String appName) {
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig(this);
        }
    }
}
