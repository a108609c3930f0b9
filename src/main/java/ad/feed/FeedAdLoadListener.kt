/*
 * Receives feed-load results and sends them to FeedAdHolder: an error calls its listener's
 * onError, and a non-null list stores the first ad and calls onSuccess.
 */
package ad.feed

import android.util.Log
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTFeedAd

class FeedAdLoadListener : TTAdNative.FeedAdListener {
    override fun onError(code: Int, msg: String?) {
        Log.i("TTMediationSDK", "onError code = $code msg = $msg")
        FeedAdHolder.listener.onError()
    }

    override fun onFeedAdLoad(list: List<TTFeedAd>?) {
        Log.i("TTMediationSDK", "onFeedAdLoad list.size = ${list?.size}")
        // A null list ends without any callback, while an empty list still calls onSuccess and
        // leaves FeedAdHolder.feedAd unchanged.
        if (list != null) {
            if (list.size > 0) {
                val ad = list[0]
                FeedAdHolder.feedAd = ad
                ad?.let {
                    MediationNativeHelper.onAdLoaded(it.mediationManager)
                }
            }
            FeedAdHolder.listener.onSuccess()
        }
    }
}
