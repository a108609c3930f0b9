/*
 * Handles load results for a reward video request. Unlike the full-screen flow, the ad is stored
 * and shown in the cached callback that takes the ad. If RewardVideoState.showOnCached is set and
 * AppState.adEnabled is true, a ready ad is shown on RewardVideoState.activity with a
 * RewardVideoInteraction. Otherwise the listener is told onCached.
 */
package app.ads.video

import android.util.Log
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import app.AppState

private const val TAG = "TTMediationSDK"

class RewardVideoLoadListener : TTAdNative.RewardVideoAdListener {
    override fun onError(code: Int, msg: String?) {
        Log.i(TAG, "onError code = $code msg = $msg")
        // mListener must be set before loading, or this call throws.
        RewardVideoState.mListener.onLoadError()
    }

    override fun onRewardVideoCached() {
        Log.i(TAG, "onRewardVideoCached")
    }

    override fun onRewardVideoCached(ad: TTRewardVideoAd?) {
        Log.i(TAG, "onRewardVideoCached")
        RewardVideoState.rewardAd = ad
        if (RewardVideoState.showOnCached) {
            // Evaluated before the adEnabled check, so activity must be non-null whenever
            // showOnCached is true, or this line throws.
            val activity = RewardVideoState.activity!!
            // When ads are disabled the ad is still stored, but nothing is shown and the listener
            // is not called.
            if (AppState.adEnabled) {
                val rewardAd = RewardVideoState.rewardAd
                if (rewardAd == null) {
                    Log.i(TAG, "请先加载广告或等待广告加载完毕后再调用show方法")
                }
                //获取广告是否有效
                if (rewardAd != null && rewardAd.mediationManager.isReady) {
                    rewardAd.setRewardAdInteractionListener(RewardVideoInteraction(rewardAd))
                    rewardAd.showRewardVideoAd(activity)
                }
            }
        } else {
            RewardVideoState.mListener.onCached()
        }
    }

    override fun onRewardVideoAdLoad(ad: TTRewardVideoAd?) {
        Log.i(TAG, "onRewardVideoAdLoad")
        // If this runs after the cached callback, it replaces the ad stored there.
        RewardVideoState.rewardAd = ad
    }
}
