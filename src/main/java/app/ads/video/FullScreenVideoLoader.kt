/*
 * Requests a full-screen video ad with a fixed slot and keeps its own copy of the shared state in
 * one object. loadAd builds the request on currentActivity and passes a new
 * FullScreenLoadCallback. That callback stores the ad and, once it is cached, either shows it on
 * currentActivity with SimpleVideoInteraction or tells listener onSuccess. SimpleVideoInteraction
 * writes sdkName, slotId and ecpm back into this object and reads them for its reports.
 */
package app.ads.video

import android.annotation.SuppressLint
import android.app.Activity
import android.util.Log
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot
import app.core.AppReporter
import app.AppState

/** GroMore 全屏视频广告加载 */
@SuppressLint("StaticFieldLeak")
object FullScreenVideoLoader{
    /**
     * Must be assigned before a load fails, or before it is cached with showOnCached false.
     * Otherwise accessing it throws.
     */
    lateinit var listener: FullScreenLoadListener
    /**
     * Held statically until reassigned. It is used both to create the ad native and as the host
     * for the show.
     */
    var currentActivity: Activity? = null
    var fullScreenAd: TTFullScreenVideoAd? = null
    var sdkName: String = ""
    var slotId: String = ""
    var ecpm: String = ""
    var showOnCached: Boolean = false

    interface FullScreenLoadListener {
        fun onSuccess()
        fun onError()
    }

    fun loadAd() {
        // Because loadAd clears the flag, a value set before calling it is lost. To get a show on
        // cache, set it to true after loadAd returns.
        showOnCached = false
        // No request is made and no event is reported unless AppState.adEnabled is true.
        if (AppState.adEnabled || "CSJ" == "BAIDU") {
            val adNativeLoader = TTAdSdk.getAdManager()
                .createAdNative(currentActivity)
            val adSlot = AdSlot.Builder()
                .setCodeId("102385897")
                .setOrientation(TTAdConstant.VERTICAL)
                .setUserID("user123")
                .setMediationAdSlot(
                    MediationAdSlot.Builder()
                        .setMuted(false)
                        .setVolume(0.7f)
                        .setBidNotify(true)
                        .setUseSurfaceView(true)
                        .setScenarioId("scenarioid")
                        .setSplashShakeButton(true)
                        .setSplashPreLoad(true)
                        .setRewardName("rewardname")
                        .setRewardAmount(500)
                        .setAllowShowCloseBtn(true)
                        .build()
                ).build()
            // Every request gets a new callback, but all of them share this object's fields. A
            // second load can overwrite the fullScreenAd of the first.
            adNativeLoader.loadFullScreenVideoAd(adSlot, FullScreenLoadCallback())
            // The request event is reported as soon as loading starts, whatever the result. The
            // ecpm is left empty.
            AppReporter.reportAdEvent("request", "GroMore", "102385897", "quanping", "", "oapp")
        }
    }

    /**
     * Load listener of loadAd. With showOnCached set the ad is shown at once with
     * SimpleVideoInteraction and the hosting activity closes after the show (or at once when
     * nothing is ready); otherwise the listener is told.
     */
    class FullScreenLoadCallback : TTAdNative.FullScreenVideoAdListener {
        override fun onError(code: Int, msg: String?) {
            Log.i("TTMediationSDK", "onError code = $code msg = $msg")
            // Only the listener is told. fullScreenAd keeps whatever value it had before.
            listener.onError()
        }

        override fun onFullScreenVideoAdLoad(ad: TTFullScreenVideoAd?) {
            Log.i("TTMediationSDK", "onFullScreenVideoAdLoad")
            fullScreenAd = ad
        }

        override fun onFullScreenVideoCached() {
            Log.i("TTMediationSDK", "onFullScreenVideoCached")
            if (showOnCached) {
                val activity = currentActivity
                val ad = fullScreenAd
                // The null check comes first, so mediationManager is never read from a null ad.
                if (ad != null && ad.mediationManager.isReady) {
                    ad.setFullScreenVideoAdInteractionListener(SimpleVideoInteraction(ad))
                    ad.showFullScreenVideoAd(activity)
                } else {
                    Log.i("TTMediationSDK", "请先加载广告或等待广告加载完毕后再调用show方法")
                }
                // The activity is finished right after show is called, whether or not the ad was
                // ready.
                activity?.finish()
            } else {
                listener.onSuccess()
            }
        }

        override fun onFullScreenVideoCached(ad: TTFullScreenVideoAd?) {
            Log.i("TTMediationSDK", "onFullScreenVideoCached")
            // Whichever store runs last wins, this one or the one in onFullScreenVideoAdLoad.
            fullScreenAd = ad
        }
    }
}
