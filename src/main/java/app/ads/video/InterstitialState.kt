/*
 * Holds the shared static state for interstitial ads. InterstitialInteraction writes sdkName,
 * slotId and ecpm on show, reads them for its click report, and calls mListener.onResult with
 * numeric codes. currentActivity is held statically until it is replaced.
 */
package app.ads.video

import android.annotation.SuppressLint
import android.app.Activity
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd

@SuppressLint("StaticFieldLeak")
object InterstitialState {
    lateinit var mListener: InterstitialListener
    var currentActivity: Activity? = null
    var fullScreenAd: TTFullScreenVideoAd? = null
    var sdkName: String = ""
    var slotId: String = ""
    var ecpm: String = ""
    var showOnCached: Boolean = false

    interface InterstitialListener {
        fun onSuccess()
        fun onError()
        fun onResult(code: Int)
    }
}
