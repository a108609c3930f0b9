/*
 * Handles load results for a full-screen video request, with all of its state kept in
 * FullScreenVideoState. The load callbacks store the ad. The no-argument cached callback then
 * either shows the ad at once on currentActivity with a FullScreenVideoInteraction, or tells
 * mListener onSuccess, depending on showOnCached.
 */
package app.ads.video

import android.util.Log
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd

private const val TAG = "TTMediationSDK"

class FullScreenVideoLoadListener : TTAdNative.FullScreenVideoAdListener {

    override fun onError(code: Int, msg: String?) {
        Log.i(TAG, "onError code = $code msg = $msg")
        // mListener is lateinit and must be assigned before any load can fail, or this call
        // throws.
        FullScreenVideoState.mListener.onError()
    }

    override fun onFullScreenVideoAdLoad(ad: TTFullScreenVideoAd?) {
        Log.i(TAG, "onRewardVideoAdLoad")
        FullScreenVideoState.fullScreenAd = ad
    }

    override fun onFullScreenVideoCached() {
        Log.i(TAG, "onFullScreenVideoCached")
        // The show path depends on fullScreenAd being stored by an earlier load or cached
        // callback. If the ad is missing or not ready, the activity is finished.
        if (FullScreenVideoState.showOnCached) {
            val activity = FullScreenVideoState.currentActivity
            val fullScreenAd = FullScreenVideoState.fullScreenAd
            if (fullScreenAd == null) {
                Log.i(TAG, "请先加载广告或等待广告加载完毕后再调用show方法")
                activity?.finish()
            } else {
                //获取广告是否有效
                val isReady = fullScreenAd.mediationManager.isReady
                if (!isReady) {
                    activity?.finish()
                    Log.i(TAG, "RewardVideo is not ready")
                } else {
                    // Here the activity is left open. FullScreenVideoInteraction.onAdClose
                    // finishes it later.
                    fullScreenAd.setFullScreenVideoAdInteractionListener(
                        FullScreenVideoInteraction(
                            fullScreenAd,
                            activity
                        )
                    )
                    fullScreenAd.showFullScreenVideoAd(activity)
                }
            }
        } else {
            FullScreenVideoState.mListener.onSuccess()
        }
    }

    override fun onFullScreenVideoCached(ad: TTFullScreenVideoAd?) {
        Log.i(TAG, "onFullScreenVideoCached")
        // Whichever load or cached callback runs last decides which ad is stored.
        FullScreenVideoState.fullScreenAd = ad
    }
}
