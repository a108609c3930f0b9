/*
 * Reports show and click events for a full-screen ad used as an interstitial, tagged "chaping" and
 * "iapp". On show it copies the ad's ecpm, sdkName and slotId into InterstitialState so the click
 * report can reuse them. Instead of finishing an activity, it passes result codes to
 * InterstitialState.mListener: 102 on close, 103 on completion, 104 on skip.
 */
package app.ads.video

import android.util.Log
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager
import app.core.AppReporter

private const val TAG = "TTMediationSDK"

class InterstitialInteraction(
    private val ad: TTFullScreenVideoAd
) : TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {

    override fun onAdShow() {
        val mediationManager: MediationBaseManager? = ad.mediationManager

        // Without showEcpm the report falls back to the values from the previous show, or to empty
        // strings.
        if (mediationManager != null && mediationManager.showEcpm != null) {
            Log.i(
                TAG,
                "InterstitialFullActivity onAdShow  ecpm:" + mediationManager.showEcpm.ecpm + "  sdkName:" + mediationManager.showEcpm.sdkName + "   slotId:" + mediationManager.showEcpm.slotId
            )
            InterstitialState.sdkName = mediationManager.showEcpm.sdkName
            InterstitialState.slotId = mediationManager.showEcpm.slotId
            InterstitialState.ecpm = mediationManager.showEcpm.ecpm
        }

        AppReporter.reportAdEvent(
            "show", InterstitialState.sdkName, InterstitialState.slotId,
            "chaping", InterstitialState.ecpm, "iapp"
        )

        Log.e(TAG, "InterstitialFullActivity onAdShow")
    }

    override fun onAdVideoBarClick() {
        Log.e(TAG, "InterstitialFullActivity onAdVideoBarClick")

        // Reads the values that onAdShow stored in InterstitialState.
        AppReporter.reportAdEvent(
            "click", InterstitialState.sdkName, InterstitialState.slotId,
            "chaping", InterstitialState.ecpm, "iapp"
        )
    }

    override fun onAdClose() {
        Log.e(TAG, "InterstitialFullActivity onAdClose")
        // mListener is lateinit, so it must be set before the ad is shown, or this call throws.
        InterstitialState.mListener.onResult(102)
    }

    override fun onVideoComplete() {
        Log.e(TAG, "InterstitialFullActivity onVideoComplete")
        InterstitialState.mListener.onResult(103)
    }

    override fun onSkippedVideo() {
        Log.e(TAG, "InterstitialFullActivity onSkippedVideo")
        // A skip reports 104 here, and onAdClose later reports 102 as well.
        InterstitialState.mListener.onResult(104)
    }
}
