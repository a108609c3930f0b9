// Stands in for the ad SDK com.bytedance.sdk.openadsdk (not served): a blank feed ad whose render()
// hands the express-render listener a plain view.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationExpressRenderListener;

public final class TTFeedAd extends BlankAd {
    private final Context context;
    private MediationExpressRenderListener expressRenderListener;

    TTFeedAd(AdSlot slot, Context context) {
        super(slot);
        this.context = context;
    }

    /** A blank ad has no call to action. */
    public String getButtonText() {
        return "";
    }

    public void setExpressRenderListener(MediationExpressRenderListener listener) {
        expressRenderListener = listener;
    }

    public void render() {
        if (expressRenderListener == null) {
            return;
        }
        markShown();
        // The rendered view is an empty View; the SDK hands over the ad's own rendered template.
        expressRenderListener.onRenderSuccess(new View(context), slot.imgAcceptedWidth, slot.imgAcceptedHeight, true);
    }
}
