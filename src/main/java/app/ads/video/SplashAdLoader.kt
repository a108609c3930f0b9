/*
 * Preloads a GroMore splash ad sized to the screen. The outcome is stored in
 * AppState.isSplashReady and passed to the caller through SplashLoadListener. The caller sets
 * activity and listener, then calls load. The SDK answers later, and a request event is reported
 * to the app server as soon as the load has started.
 */
package app.ads.video

import android.annotation.SuppressLint
import android.app.Activity
import android.util.Log
import app.AppState
import app.core.AppReporter
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTSplashAd

private const val TAG = "TTMediationSDK"
private const val SPLASH_CODE_ID = "YOUR_SPLASH_CODE_ID"

/** GroMore 开屏广告预加载；结果记在 AppState.isSplashReady */
@SuppressLint("StaticFieldLeak")
object SplashAdLoader {
    /** Set activity and listener before load(); with ads off or without an activity nothing is requested. */
    var activity: Activity? = null
    /**
     * lateinit, so a callback that arrives before listener is set throws when it reads the
     * listener.
     */
    lateinit var listener: SplashLoadListener

    interface SplashLoadListener {
        fun onLoadFinish()
        fun onLoadFail()
        /**
         * The load callbacks here never call onClose.
         */
        fun onClose()
    }

    fun load() {
        if (!AppState.adEnabled) return
        val activity = activity ?: return
        // The full screen width and height in pixels become the accepted image size of the slot.
        val metrics = activity.resources.displayMetrics
        val adSlot = AdSlot.Builder()
            .setCodeId(SPLASH_CODE_ID)
            .setImageAcceptedSize(metrics.widthPixels, metrics.heightPixels)
            .build()
        TTAdSdk.getAdManager().createAdNative(activity).loadSplashAd(adSlot, object : TTAdNative.SplashAdListener {
            override fun onError(code: Int, msg: String?) {
                Log.i(TAG, "splash onError code = $code msg = $msg")
                AppState.isSplashReady = false
                listener.onLoadFail()
            }

            override fun onSplashAdLoad(ad: TTSplashAd?) {
                Log.i(TAG, "onSplashAdLoad")
                // A load callback that carries a null ad counts as a failure: the ready flag is
                // cleared and onLoadFail is called.
                AppState.isSplashReady = ad != null
                if (ad != null) listener.onLoadFinish() else listener.onLoadFail()
            }
        })
        // Reported right after the load call, like the other loaders.
        AppReporter.reportAdEvent("request", "GroMore", SPLASH_CODE_ID, "kaiping", "", "iapp")
    }
}
