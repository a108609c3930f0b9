/*
 * Listens to a reward video ad while it plays, using RewardVideoState as shared storage. On show
 * it copies the ad's ecpm, sdkName and slotId there, and both the show and click reports tagged
 * "jilivoid" read them back. A valid reward, a close and a video error are passed on to
 * RewardVideoState.mListener. The close and error calls carry RewardVideoState.rewardAmount.
 * Verify, complete and skip do nothing for the listener.
 */
package app.ads.video

import android.os.Bundle
import android.util.Log
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager
import app.core.AppReporter

private const val TAG = "TTMediationSDK"

class RewardVideoInteraction(
    private val ad: TTRewardVideoAd
) : TTRewardVideoAd.RewardAdInteractionListener {
    /**
     * The listener is told only of a reward the SDK reports as valid.
     */
    override fun onRewardArrived(isRewardValid: Boolean, rewardType: Int, extraInfo: Bundle?) {
        Log.i(TAG, "onRewardArrived, extra: ${extraInfo?.toString()}")
        if (isRewardValid) RewardVideoState.mListener.onRewardArrived()
    }

    /**
     * The body is empty. The listener learns of rewards only through onRewardArrived.
     */
    override fun onRewardVerify(
        isRewardValid: Boolean,
        rewardAmount: Int,
        rewardName: String?,
        code: Int,
        msg: String?
    ) {

    }

    override fun onAdShow() {
        Log.i(TAG, "onAdShow")
        val mediationManager: MediationBaseManager? = ad.mediationManager

        // Without showEcpm the fields keep the values from the previous reward show, or empty
        // strings.
        if (mediationManager != null && mediationManager.showEcpm != null) {
            Log.i(
                TAG, "mTTRewardVideoAd onAdShow  ecpm:" +
                        mediationManager.showEcpm.ecpm + "  sdkName:" +
                        mediationManager.showEcpm.sdkName + "   slotId:" + mediationManager.showEcpm.slotId
            )
            RewardVideoState.sdkName = mediationManager.showEcpm.sdkName
            RewardVideoState.slotId = mediationManager.showEcpm.slotId
            RewardVideoState.ecpm = mediationManager.showEcpm.ecpm
        }
        AppReporter.reportAdEvent(
            "show", RewardVideoState.sdkName, RewardVideoState.slotId,
            "jilivoid", RewardVideoState.ecpm, "iapp"
        )
    }

    override fun onAdVideoBarClick() {
        Log.i(TAG, "onAdVideoBarClick")

        // The click report uses the values stored by the last onAdShow.
        AppReporter.reportAdEvent(
            "click", RewardVideoState.sdkName, RewardVideoState.slotId,
            "jilivoid", RewardVideoState.ecpm, "iapp"
        )
    }

    override fun onAdClose() {
        Log.i(TAG, "onAdClose")
        // rewardAmount starts at 0 in RewardVideoState and is not changed by anything in this
        // class.
        RewardVideoState.mListener.onClosed(RewardVideoState.rewardAmount)
    }

    override fun onVideoComplete() {
        Log.i(TAG, "onVideoComplete")
    }

    override fun onVideoError() {
        // On a playback error the listener is called with the same amount it would get on close.
        RewardVideoState.mListener.onVideoError(RewardVideoState.rewardAmount)
        Log.i(TAG, "onVideoError")
    }

    override fun onSkippedVideo() {
        Log.i(TAG, "onSkippedVideo")

    }
}
