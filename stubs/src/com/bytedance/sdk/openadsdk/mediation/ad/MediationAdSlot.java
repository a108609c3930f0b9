// Stands in for the ad SDK com.bytedance.sdk.openadsdk (not served): the mediation part of an ad
// request. The stand-in plays no video, so of its options only the reward is used (by reward ads).
package com.bytedance.sdk.openadsdk.mediation.ad;

import java.util.HashMap;
import java.util.Map;

public final class MediationAdSlot {
    private final Map<String, Object> options;

    private MediationAdSlot(Map<String, Object> options) {
        this.options = options;
    }

    public String getRewardName() {
        Object name = options.get("rewardName");
        return name == null ? "" : (String) name;
    }

    public int getRewardAmount() {
        Object amount = options.get("rewardAmount");
        return amount == null ? 0 : (Integer) amount;
    }

    public static final class Builder {
        private final Map<String, Object> options = new HashMap<>();

        private Builder put(String key, Object value) {
            options.put(key, value);
            return this;
        }

        public Builder setExtraObject(String key, Object value) {
            return put("extra:" + key, value);
        }

        public Builder setMuted(boolean muted) {
            return put("muted", muted);
        }

        public Builder setVolume(float volume) {
            return put("volume", volume);
        }

        public Builder setUseSurfaceView(boolean useSurfaceView) {
            return put("useSurfaceView", useSurfaceView);
        }

        public Builder setBidNotify(boolean bidNotify) {
            return put("bidNotify", bidNotify);
        }

        public Builder setScenarioId(String scenarioId) {
            return put("scenarioId", scenarioId);
        }

        public Builder setSplashShakeButton(boolean splashShakeButton) {
            return put("splashShakeButton", splashShakeButton);
        }

        public Builder setSplashPreLoad(boolean splashPreLoad) {
            return put("splashPreLoad", splashPreLoad);
        }

        public Builder setRewardName(String rewardName) {
            return put("rewardName", rewardName);
        }

        public Builder setRewardAmount(int rewardAmount) {
            return put("rewardAmount", rewardAmount);
        }

        public Builder setAllowShowCloseBtn(boolean allowShowCloseBtn) {
            return put("allowShowCloseBtn", allowShowCloseBtn);
        }

        public MediationAdSlot build() {
            return new MediationAdSlot(new HashMap<>(options));
        }
    }
}
