// Stands in for the ad SDK com.bytedance.sdk.openadsdk (not served): a blank reward video ad; showing
// it tells the interaction listener show, the reward the slot asked for, then close.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Bundle;

public final class TTRewardVideoAd extends BlankAd {
    private RewardAdInteractionListener interactionListener;

    TTRewardVideoAd(AdSlot slot) {
        super(slot);
    }

    public interface RewardAdInteractionListener {
        void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo);

        void onRewardVerify(boolean isRewardValid, int rewardAmount, String rewardName, int code, String message);

        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onSkippedVideo();
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        interactionListener = listener;
    }

    /**
     * Plays no video, unlike the real SDK; the reward is always valid with type 0, and
     * onRewardVerify never fires.
     */
    public void showRewardVideoAd(Activity activity) {
        markShown();
        if (interactionListener != null) {
            Bundle reward = new Bundle();
            reward.putString("rewardName", slot.mediationAdSlot.getRewardName());
            reward.putInt("rewardAmount", slot.mediationAdSlot.getRewardAmount());
            interactionListener.onAdShow();
            interactionListener.onRewardArrived(true, 0, reward);
            interactionListener.onAdClose();
        }
    }
}
