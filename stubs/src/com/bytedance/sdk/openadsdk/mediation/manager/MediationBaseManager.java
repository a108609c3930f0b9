// Stands in for the ad SDK com.bytedance.sdk.openadsdk (not served): the mediation state of a loaded ad.
package com.bytedance.sdk.openadsdk.mediation.manager;

public abstract class MediationBaseManager {
    public abstract boolean isReady();

    public abstract boolean isExpress();

    /** What the shown ad earned; null until the ad has been shown. */
    public abstract MediationAdEcpmInfo getShowEcpm();
}
