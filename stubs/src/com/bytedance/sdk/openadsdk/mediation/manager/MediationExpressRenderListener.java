// Stands in for the ad SDK com.bytedance.sdk.openadsdk (not served): told when a feed ad's render()
// has made its view.
package com.bytedance.sdk.openadsdk.mediation.manager;

import android.view.View;

public interface MediationExpressRenderListener {
    void onRenderSuccess(View view, float width, float height, boolean isExpress);
}
