// Stands in for the ad SDK com.bytedance.sdk.openadsdk (not served): entry point. No network; loads
// answer on the main looper with blank ads.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class TTAdSdk {
    /** Tests set a message here to make every following load answer onError with it; null = loads succeed. */
    public static volatile String loadError = null;

    private static final TTAdManager AD_MANAGER = new TTAdManager();
    private static TTAdConfig config;

    private TTAdSdk() {
    }

    public interface Callback {
        void success();

        void fail(int code, String message);
    }

    public static void init(Context context, TTAdConfig adConfig) {
        // Only keeps the config; the context is ignored, while the SDK's init sets itself up with
        // it.
        config = adConfig;
    }

    /** Answers on the main looper: success once init was given an app id, fail otherwise. */
    public static void start(Callback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (config == null || config.appId.isEmpty()) {
                callback.fail(4000, "init with an app id first");
            } else {
                callback.success();
            }
        });
    }

    public static TTAdManager getAdManager() {
        return AD_MANAGER;
    }
}
