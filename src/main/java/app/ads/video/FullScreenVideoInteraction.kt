/*
 * Listens to a full-screen video ad while it plays and reports its show and click events through
 * AppReporter. On show it copies the ad's ecpm, sdkName and slotId into FullScreenVideoState, and
 * the later click report reads them back from there, so both events carry the same figures.
 * Closing the ad finishes the activity that was passed in. Complete and skip only log.
 */
package app.ads.video

import android.app.Activity
import android.util.Log
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager
import app.core.AppReporter

private const val TAG = "TTMediationSDK"

class FullScreenVideoInteraction(
    private val ad: TTFullScreenVideoAd,
    private val activity: Activity?
) : TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {

    override fun onAdShow() {
        val mediationManager: MediationBaseManager? = ad.mediationManager

        // Without showEcpm the fields keep the values from the previous show, or empty strings if
        // none has happened, and the report below still goes out with them.
        if (mediationManager != null && mediationManager.showEcpm != null) {
            Log.i(
                TAG,
                "InterstitialFullActivity onAdShow  ecpm:" + mediationManager.showEcpm.ecpm + "  sdkName:" + mediationManager.showEcpm.sdkName + "   slotId:" + mediationManager.showEcpm.slotId
            )
            FullScreenVideoState.sdkName = mediationManager.showEcpm.sdkName
            FullScreenVideoState.slotId = mediationManager.showEcpm.slotId
            FullScreenVideoState.ecpm = mediationManager.showEcpm.ecpm
        }

        AppReporter.reportAdEvent(
            "show",
            FullScreenVideoState.sdkName,
            FullScreenVideoState.slotId,
            "chaping",
            FullScreenVideoState.ecpm,
            "oapp"
        )

        Log.e(TAG, "InterstitialFullActivity onAdShow")
    }

    override fun onAdVideoBarClick() {
        Log.e(TAG, "InterstitialFullActivity onAdVideoBarClick")

        // The click report uses the values stored by onAdShow, not a fresh read from the ad.
        AppReporter.reportAdEvent(
            "click",
            FullScreenVideoState.sdkName,
            FullScreenVideoState.slotId,
            "chaping",
            FullScreenVideoState.ecpm,
            "oapp"
        )
    }

    override fun onAdClose() {
        Log.e(TAG, "InterstitialFullActivity onAdClose")
        // Control returns to the host only here; FullScreenVideoLoadListener finishes the activity
        // early only when it cannot show the ad.
        activity?.finish()
    }

    override fun onVideoComplete() {
        Log.e(TAG, "InterstitialFullActivity onVideoComplete")
    }

    override fun onSkippedVideo() {
        Log.e(TAG, "InterstitialFullActivity onSkippedVideo")

    }
}
