/*
 * Load callback for the full-screen video ad that writes into the shared InterstitialState. The
 * loaded ad is stored by the load callback and by the ad-carrying cache callback. When the
 * no-argument cache callback fires, showOnCached picks between two paths: show the stored ad at
 * once on InterstitialState.currentActivity, or tell the waiting mListener that it succeeded.
 */
package ads.video

import android.util.Log
import app.ads.video.InterstitialInteraction
import app.ads.video.InterstitialState
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd

private const val TAG = "TTMediationSDK"

/**
 * 插屏广告加载回调：缓存完成后按 showOnCached 直接展示或通知 InterstitialState.mListener
 */
class FullScreenVideoListener : TTAdNative.FullScreenVideoAdListener {

    override fun onError(code: Int, msg: String?) {
        Log.i(TAG, "onError code = $code msg = $msg")
        // Errors always reach mListener, even when showOnCached was set.
        InterstitialState.mListener.onError()
    }

    override fun onFullScreenVideoAdLoad(ad: TTFullScreenVideoAd?) {
        Log.i(TAG, "onFullScreenVideoAdLoad")
        InterstitialState.fullScreenAd = ad
    }

    override fun onFullScreenVideoCached() {
        Log.i(TAG, "onFullScreenVideoCached")
        if (InterstitialState.showOnCached) {
            val fullScreenAd = InterstitialState.fullScreenAd
            if (fullScreenAd == null || !fullScreenAd.mediationManager.isReady) {
                Log.i(TAG, "请先加载广告或等待广告加载完毕后再调用show方法")
                return
            }
            // The interaction listener is attached before the show call, so the display callbacks
            // reach InterstitialInteraction.
            fullScreenAd.setFullScreenVideoAdInteractionListener(InterstitialInteraction(fullScreenAd))
            fullScreenAd.showFullScreenVideoAd(InterstitialState.currentActivity)
        } else {
            InterstitialState.mListener.onSuccess()
        }
    }

    override fun onFullScreenVideoCached(ad: TTFullScreenVideoAd?) {
        Log.i(TAG, "onFullScreenVideoCached")
        InterstitialState.fullScreenAd = ad
    }
}
