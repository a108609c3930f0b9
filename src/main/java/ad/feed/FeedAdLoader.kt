/*
 * Requests one vertical feed ad through the TTAdSdk native loader, unless AppState.adEnabled is
 * false. The request carries a MediationAdSlot built from per-network extras and playback
 * settings. The result comes back through an anonymous listener that keeps the first ad in feedAd
 * and then notifies listener. Set appContext before calling requestFeedAd, and set listener before
 * a result arrives. A "request" event is reported after loadFeedAd is called.
 */
package ad.feed

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import com.baidu.mobads.sdk.api.RequestParameters
import com.baidu.mobads.sdk.api.StyleParams
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdManager
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot
import com.google.android.gms.ads.formats.NativeAdOptions
import com.qq.e.ads.cfg.DownAPPConfirmPolicy
import com.qq.e.ads.cfg.VideoOption
import app.core.AppReporter
import common.device.util.DeviceUtils
import app.AppState

@SuppressLint("StaticFieldLeak")
object FeedAdLoader {
    /**
     * This is lateinit, so a result arriving before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var listener: LoadCallback
    /**
     * Holds the first ad from the latest non-empty result and is never cleared here, so after an
     * error or an empty list it still holds an older ad.
     */
    var feedAd: TTFeedAd? = null
    /**
     * Used both to create the TTAdNative and to read the screen width, so it must be set before
     * requestFeedAd.
     */
    lateinit var appContext: Context
    var placement: String = ""
    var sourceName: String = ""
    var extraInfo: String = ""

    /**
     * onSuccess fires for any non-null list, even an empty one, so a caller should check feedAd
     * for null. onError fires only when the SDK reports a failure.
     */
    interface LoadCallback {
        fun onSuccess()
        fun onError()
    }

    @JvmStatic
    fun requestFeedAd() {
        // Returning here skips both the SDK request and the report at the end, so nothing is sent
        // while ads are disabled.
        if (!AppState.adEnabled) return

        // ========== 原生广告扩展参数 ==========
        // admob
        val admobNativeOption = NativeAdOptions.Builder().build()
        // baidu
        // 设置视频广告是否仅在Wi-Fi下加载
        val bCacheOnlyWifi = true
        // 构造请求参数
        val params = RequestParameters.Builder().build()
        // 模板渲染样式参数
        val styleParams = StyleParams.Builder().build()
        // gdt
        // 设置最小视频时长
        val minVideoDuration = 1000
        // 设置最大视频时长
        val maxVideoDuration = 2000
        // 应用下载二次弹窗策略
        val downAPPConfirmPolicy = DownAPPConfirmPolicy.NOConfirm
        // 视频参数
        val option: VideoOption = VideoOption.Builder().build()
        // 视频广告是否静音
        val isMuted = true
        // 声音
        val volume = 0.7f
        // 是否使用SurfaceView
        val isUseSurfaceView = true
        // 竞价广告是否发送竞胜或竞败的通知
        val isBidNotify = true
        val rewardName = "rewardname"
        val rewardAmount = 500
        // 是否允许展示关闭按钮
        val allowShowCloseBtn = true
        // 开屏摇一摇的交互按钮是否显示
        val isSplashShakeButton = true
        // 设置开屏是否支持预加载
        val splashPreload = true
        // 场景ID
        val scenarioId = "scenarioid"
        // Network-specific values go in as string-keyed extra objects, while shared options use
        // typed setters. The splash and reward settings are set here even though this call only
        // loads a feed ad.
        val mMediationAdSlot = MediationAdSlot.Builder()
            .setExtraObject("pangle", "pangle media_extra")
            .setExtraObject("gdt", "gdt custom data")
            .setExtraObject("ks", "ks custom data")
            .setExtraObject("gromoreExtra", "gromore serverside verify extra data")
            .setExtraObject("key_admob_native_options", admobNativeOption)
            .setExtraObject("key_baidu_cache_video_only_wifi", bCacheOnlyWifi)
            .setExtraObject("key_baidu_request_parameters", params)
            .setExtraObject("key_baidu_native_smart_opt_style_params", styleParams)
            .setExtraObject("key_gdt_min_video_duration", minVideoDuration)
            .setExtraObject("key_gdt_max_video_duration", maxVideoDuration)
            .setExtraObject("key_gdt_video_option", option)
            .setExtraObject("key_gdt_down_app_config_policy", downAPPConfirmPolicy)
            .setMuted(isMuted) // 视频广告是否静音
            .setVolume(volume)
            .setUseSurfaceView(isUseSurfaceView)
            .setBidNotify(isBidNotify)
            .setScenarioId(scenarioId) // 场景
            .setSplashShakeButton(isSplashShakeButton)
            .setSplashPreLoad(splashPreload)
            .setRewardName(rewardName)
            .setRewardAmount(rewardAmount)
            .setAllowShowCloseBtn(allowShowCloseBtn)
            .build()
        // ============ 原生广告扩展参数 ===========

        val mTTAdManager: TTAdManager = TTAdSdk.getAdManager()
        // 创建TTAdNative对象
        val mTTAdNative = mTTAdManager.createAdNative(appContext)
        // The accepted image width is the screen width minus 60 (for example 1080 gives 1020),
        // with height 0. setAdCount(1) asks for a single ad, which matches the callback reading
        // only list[0].
        val platformID = "YOUR_GROMORE_FEED_CODE_ID"
        // 创建feed广告请求参数AdSlot
        val adSlot = AdSlot.Builder()
            .setCodeId(platformID) // 广告位ID
            .setImageAcceptedSize(
                (DeviceUtils.getScreenWidth(appContext) - 60),
                0
            )
            .setAdCount(1)
            .setUserID("1234")
            .setOrientation(TTAdConstant.VERTICAL)
            .setMediationAdSlot(mMediationAdSlot)
            .build()
        // 请求广告，结果保存到本对象并通知listener
        mTTAdNative.loadFeedAd(adSlot, object : TTAdNative.FeedAdListener {
            override fun onError(code: Int, msg: String?) {
                Log.i("TTMediationSDK", "onError code = $code msg = $msg")
                // feedAd is not touched on error, so it may still hold an ad from an earlier load.
                listener.onError()
            }

            override fun onFeedAdLoad(list: List<TTFeedAd>?) {
                Log.i("TTMediationSDK", "onFeedAdLoad list.size = ${list?.size}")
                // A null list returns without calling listener, so the caller gets neither
                // onSuccess nor onError.
                if (list != null) {
                    if (list.size > 0) {
                        val ad = list[0]
                        feedAd = ad
                        ad?.let {
                            // The helper receives the ad's mediationManager before onSuccess runs,
                            // so the listener sees the helper already updated.
                            MediationNativeHelper.onAdLoaded(it.mediationManager)
                        }
                    }
                    listener.onSuccess()
                }
            }
        })
        // This runs on every call that passes the adEnabled check, whatever the load result turns
        // out to be.
        AppReporter.reportAdEvent("request", "GroMore", "YOUR_GROMORE_REPORT_CODE_ID", "xinxiliu", "", "iapp", "0", "0")
    }
}
