/*
 * Logs what the mediation manager reports about a freshly loaded feed ad: whether it is ready,
 * whether it is express, and the ecpm with its network and slot when known.
 */
package ad.feed

import android.util.Log
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager

private const val TAG = "TTMediationSDK"

/**
 * 信息流广告加载后的聚合信息
 */
object MediationNativeHelper {
    /**
     * Logs the mediation state of a freshly loaded feed ad; the show ecpm is only known once the ad
     * has been shown.
     */
    fun onAdLoaded(manager: MediationBaseManager?) {
        if (manager == null) {
            Log.i(TAG, "feed ad loaded without a mediation manager")
            return
        }
        Log.i(TAG, "feed ad loaded isReady = ${manager.isReady} isExpress = ${manager.isExpress}")
        // The ecpm line is skipped when showEcpm is null.
        manager.showEcpm?.let {
            Log.i(TAG, "feed ad ecpm:" + it.ecpm + "  sdkName:" + it.sdkName + "   slotId:" + it.slotId)
        }
    }
}
