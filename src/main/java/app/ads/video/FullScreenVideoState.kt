/*
 * Holds the shared static state for FullScreenVideoLoadListener and FullScreenVideoInteraction.
 * Callers set currentActivity, showOnCached and mListener. The callbacks fill fullScreenAd and the
 * ecpm fields. currentActivity is a static reference that lasts until it is replaced.
 */
package app.ads.video

import android.annotation.SuppressLint
import android.app.Activity
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd

@SuppressLint("StaticFieldLeak")
object FullScreenVideoState {
    lateinit var mListener: FullScreenStateListener
    var currentActivity: Activity? = null
    var fullScreenAd: TTFullScreenVideoAd? = null
    var sdkName: String = ""
    var slotId: String = ""
    var ecpm: String = ""
    var showOnCached: Boolean = false

    interface FullScreenStateListener {
        fun onSuccess()
        fun onError()
    }
}
