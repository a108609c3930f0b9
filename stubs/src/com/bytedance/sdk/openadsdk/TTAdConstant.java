// Stands in for the ad SDK com.bytedance.sdk.openadsdk (not served): constants callers pass to AdSlot.
package com.bytedance.sdk.openadsdk;

public final class TTAdConstant {
    /** Portrait video orientation. */
    public static final int VERTICAL = 1;

    private TTAdConstant() {
    }
}
