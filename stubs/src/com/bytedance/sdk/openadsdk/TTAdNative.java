// Stands in for the ad SDK com.bytedance.sdk.openadsdk (not served): loads ads. No network: each load
// answers on the main looper through the caller's listener with blank ads, or with onError while
// TTAdSdk.loadError is set.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class TTAdNative {
    private static final int LOAD_ERROR_CODE = -1;

    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    public interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();

        void onFullScreenVideoCached(TTFullScreenVideoAd ad);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();

        void onRewardVideoCached(TTRewardVideoAd ad);
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onSplashAdLoad(TTSplashAd ad);
    }

    private interface ErrorListener {
        void onError(int code, String message);
    }

    public void loadFeedAd(AdSlot slot, FeedAdListener listener) {
        answer(listener::onError, () -> {
            List<TTFeedAd> ads = new ArrayList<>();
            // At least one blank ad even for an adCount below 1, made on the spot where the SDK
            // fetches ads over the network.
            for (int i = 0; i < Math.max(1, slot.adCount); i++) {
                ads.add(new TTFeedAd(slot, context));
            }
            listener.onFeedAdLoad(ads);
        });
    }

    public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
        answer(listener::onError, () -> {
            TTFullScreenVideoAd ad = new TTFullScreenVideoAd(slot);
            listener.onFullScreenVideoAdLoad(ad);
            // Both cached callbacks follow the load at once, as no video is downloaded here.
            listener.onFullScreenVideoCached();
            listener.onFullScreenVideoCached(ad);
        });
    }

    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        answer(listener::onError, () -> {
            TTRewardVideoAd ad = new TTRewardVideoAd(slot);
            listener.onRewardVideoAdLoad(ad);
            listener.onRewardVideoCached();
            listener.onRewardVideoCached(ad);
        });
    }

    public void loadSplashAd(AdSlot slot, SplashAdListener listener) {
        answer(listener::onError, () -> listener.onSplashAdLoad(new TTSplashAd(slot)));
    }

    /** The load's outcome is fixed when it is asked for and delivered on the main looper. */
    private static void answer(ErrorListener errorListener, Runnable load) {
        String error = TTAdSdk.loadError;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error != null) {
                errorListener.onError(LOAD_ERROR_CODE, error);
            } else {
                load.run();
            }
        });
    }
}
