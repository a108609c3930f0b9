// Stands in for the ad SDK com.bytedance.sdk.openadsdk (not served): a loaded blank splash ad.
package com.bytedance.sdk.openadsdk;

public final class TTSplashAd extends BlankAd {
    TTSplashAd(AdSlot slot) {
        super(slot);
    }
}
