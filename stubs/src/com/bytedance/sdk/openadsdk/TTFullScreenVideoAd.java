// Stands in for the ad SDK com.bytedance.sdk.openadsdk (not served): a blank full-screen video ad;
// showing it tells the interaction listener show, then close.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public final class TTFullScreenVideoAd extends BlankAd {
    private FullScreenVideoAdInteractionListener interactionListener;

    TTFullScreenVideoAd(AdSlot slot) {
        super(slot);
    }

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        interactionListener = listener;
    }

    /**
     * Plays no video, unlike the real SDK, so the listener gets no onVideoComplete or
     * onSkippedVideo.
     */
    public void showFullScreenVideoAd(Activity activity) {
        markShown();
        if (interactionListener != null) {
            interactionListener.onAdShow();
            interactionListener.onAdClose();
        }
    }
}
