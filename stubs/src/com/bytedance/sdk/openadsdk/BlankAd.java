// Stands in for the ad SDK com.bytedance.sdk.openadsdk (not served): what every blank ad of the
// stand-in shares. An ad is ready until it has been shown (rendered, for feed ads).
package com.bytedance.sdk.openadsdk;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

public abstract class BlankAd {
    /** The network name a blank ad reports; it earns nothing, so its ecpm is "0". */
    static final String SDK_NAME = "blank";

    final AdSlot slot;
    private boolean shown;

    private final MediationBaseManager mediationManager = new MediationBaseManager() {
        @Override
        public boolean isReady() {
            return !shown;
        }

        @Override
        public boolean isExpress() {
            // Fixed at true in this stub; the SDK reports whether the loaded ad really is an
            // express one.
            return true;
        }

        @Override
        public MediationAdEcpmInfo getShowEcpm() {
            return shown ? new MediationAdEcpmInfo(SDK_NAME, slot.codeId, "0") : null;
        }
    };

    BlankAd(AdSlot slot) {
        this.slot = slot;
    }

    public MediationBaseManager getMediationManager() {
        return mediationManager;
    }

    void markShown() {
        shown = true;
    }
}
