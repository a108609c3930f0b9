/*
 * Interaction listener that FullScreenVideoLoader's callback attaches to full-screen ads. It
 * reports show and click events tagged "quanping" and "oapp". On show it copies the ad's ecpm,
 * sdkName and slotId into FullScreenVideoLoader, and the click report reads them back from there.
 * Close, complete and skip only log, because the loader's callback already finishes the host
 * activity right after starting the show.
 */
package app.ads.video

import android.util.Log
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager
import app.core.AppReporter

private const val TAG = "TTMediationSDK"

class SimpleVideoInteraction(
    private val ad: TTFullScreenVideoAd
) : TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {

    override fun onAdShow() {
        val mediationManager: MediationBaseManager? = ad.mediationManager

        // Without showEcpm the report uses whatever FullScreenVideoLoader already holds, either
        // the previous show's values or empty strings.
        if (mediationManager != null && mediationManager.showEcpm != null) {
            Log.i(
                TAG,
                "InterstitialFullActivity onAdShow  ecpm:" + mediationManager.showEcpm.ecpm + "  sdkName:" + mediationManager.showEcpm.sdkName + "   slotId:" + mediationManager.showEcpm.slotId
            )
            FullScreenVideoLoader.sdkName = mediationManager.showEcpm.sdkName
            FullScreenVideoLoader.slotId = mediationManager.showEcpm.slotId
            FullScreenVideoLoader.ecpm = mediationManager.showEcpm.ecpm
        }

        AppReporter.reportAdEvent(
            "show",
            FullScreenVideoLoader.sdkName,
            FullScreenVideoLoader.slotId,
            "quanping",
            FullScreenVideoLoader.ecpm,
            "oapp"
        )

        Log.e(TAG, "InterstitialFullActivity onAdShow")
    }

    override fun onAdVideoBarClick() {
        Log.e(TAG, "InterstitialFullActivity onAdVideoBarClick")

        // The figures come from FullScreenVideoLoader, where onAdShow stored them.
        AppReporter.reportAdEvent(
            "click",
            FullScreenVideoLoader.sdkName,
            FullScreenVideoLoader.slotId,
            "quanping",
            FullScreenVideoLoader.ecpm,
            "oapp"
        )
    }

    /**
     * Nothing is finished here, because FullScreenLoadCallback already closed the activity.
     */
    override fun onAdClose() {
        Log.e(TAG, "InterstitialFullActivity onAdClose")
    }

    override fun onVideoComplete() {
        Log.e(TAG, "InterstitialFullActivity onVideoComplete")
    }

    override fun onSkippedVideo() {
        Log.e(TAG, "InterstitialFullActivity onSkippedVideo")

    }
}
