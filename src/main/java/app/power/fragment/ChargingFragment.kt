/*
 * Shows the device's battery state on a charging screen and loads a feed ad into it. initView sets
 * a click listener, registers with EventBus and subscribes a BatteryEventObserver to RxBus, then
 * fills in endurance, level and detailed info. After that, an EventBus ChangeEvent triggers
 * updateBatteryLevel, and an Rx charge event triggers refreshBatteryInfo. Views are looked up
 * through getCachedView, whose cache is cleared when the view is destroyed, but both subscriptions
 * are released only in onDestroy. The ad path registers a callback on FeedAdHolder once per
 * fragment instance, then requests at most one ad every 30 seconds, using a stored timestamp.
 */
package app.power.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.baidu.mobads.sdk.api.RequestParameters
import com.baidu.mobads.sdk.api.StyleParams
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot
import com.zalderel.android.view.activity.ChargingRecordCNSDActivity
import com.chaonengshengdian.com.R
import com.google.android.gms.ads.formats.NativeAdOptions
import com.qq.e.ads.cfg.DownAPPConfirmPolicy
import com.qq.e.ads.cfg.VideoOption

import common.device.util.DeviceUtils

import app.AppState
import app.core.AppReporter
import app.core.PreferenceHelper
import app.core.RxBus

import app.base.BaseFragment
import app.event.ChangeEvent

import ad.feed.FeedAdHolder
import ad.feed.FeedAdLoadListener
import ad.feed.ExpressRenderListener

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ChargingFragment : BaseFragment() {
    /**
     * Maps layout ids to views already found, so repeated lookups skip findViewById. Entries
     * belong to the current view hierarchy and must be dropped in onDestroyView, or they would
     * point at views of a destroyed layout.
     */
    private val viewCache = mutableMapOf<Int, View>()
    private val logTag = "BatteryChargingFragment"
    /**
     * Last health label chosen in refreshBatteryInfo; it starts empty.
     */
    private var healthText = ""
    /**
     * Assigned in initView and disposed in onDestroy, so Rx events keep arriving between
     * onDestroyView and onDestroy.
     */
    private var eventObserver: BatteryEventObserver? = null

    /**
     * The clicked view is not used; the click only opens the charging record screen.
     */
    private fun openChargingRecord(view: View) {
        DeviceUtils.startActivity(requireActivity(), ChargingRecordCNSDActivity::class.java, false, null)
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    override fun getLayoutId(): Int
        = R.layout.rysd_ui_battery_charging_setting

    /**
     * Order matters. The views must exist before the update calls, and updateBatteryLevel ends by
     * calling refreshBatteryInfo, which runs updateEndurance again. So during setup the endurance
     * is computed twice.
     */
    override fun initView() {
        (getCachedView(R.id.charge_iv_date) as ImageView).setOnClickListener { openChargingRecord(it) }
        EventBus.getDefault().register(this)
        updateEndurance()
        eventObserver = RxBus.events.subscribeWith(BatteryEventObserver(this))
        updateBatteryLevel()
        loadFeedAd()
    }

    /**
     * Called by BatteryEventObserver and at the end of updateBatteryLevel. The live BatteryManager
     * properties read here are only logged. The health, technology, voltage, background and
     * temperature views are filled from the values held in AppState.
     */
    fun refreshBatteryInfo(){
        // requireActivity throws once the fragment is detached, and the views are gone once its view
        // is destroyed, so late bus events return here instead.
        if (!isAdded || view == null){return}
        val batteryManager = requireActivity().getSystemService(Context.BATTERY_SERVICE) as BatteryManager
        val batteryCapacity =  batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
        val batteryChargeCounter =  batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER)
        val batteryEnergyCounter =  batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_ENERGY_COUNTER).toLong()
        val batteryCurrentNow =  batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW)
        val batteryCurrentAverage =  batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE)
        val status =  batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS)
        val healthT =  batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER)

        Log.d(
            logTag,
            "剩余电量百分比 batteryCapacity: ${batteryCapacity}"
        )
        Log.d(
            logTag,
            "当前剩余容量(mAH) batteryChargeCounter: ${batteryChargeCounter}"
        )
        Log.d(
            logTag,
            "当前剩余能量(nWH) batteryEnergyCounter: ${batteryEnergyCounter}"
        )
        Log.d(
            logTag,
            "瞬时电流(mA)  batteryCurrentNow: ${batteryCurrentNow}"
        )
        Log.d(
            logTag,
            "平均电流(mA)  batteryCurrentAverage: ${batteryCurrentAverage}"
        )
        Log.d(
            logTag,
            "status: ${status}"
        )



        Log.d(
            logTag,
            "healthT: ${healthT}"
        )

        // Recomputes the endurance estimate from AppState.level on each refresh.
        updateEndurance()

        // The when has no else branch, so a health code outside these seven keeps the previous
        // label, which is empty on the first run.
        when (AppState.health) {
            BatteryManager.BATTERY_HEALTH_UNKNOWN -> healthText = "未知"
            BatteryManager.BATTERY_HEALTH_GOOD -> healthText = "良好"
            BatteryManager.BATTERY_HEALTH_OVERHEAT -> healthText = "过热"
            BatteryManager.BATTERY_HEALTH_DEAD -> healthText = "没电"
            BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE -> healthText = "过电压"
            BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE -> healthText = "未知错误"
            BatteryManager.BATTERY_HEALTH_COLD -> healthText = "温度过低"
        }
        // The non-null casts in this method need every id to be present in the current layout; a
        // null from getCachedView makes the cast throw.
        var healthView = getCachedView(R.id.txt_health) as TextView
        healthView.setText(healthText)
        // Technology may be null, and then the type view keeps its old text.
        if (AppState.technology != null) {
            (getCachedView(R.id.txt_type) as TextView).setText(AppState.technology)
        }

        (getCachedView(R.id.txt_v) as TextView).setText(AppState.voltage.toString() + "mv")
        // Only AC and USB count as charging here; any other plugged value takes the bg1 branch
        // below.
        var statusString = ""
        // Any other value, such as 0 when unplugged, gets the bg1 background.
        if (AppState.plugged == BatteryManager.BATTERY_PLUGGED_AC) {
            statusString = "plugged ac"
        } else if (AppState.plugged == BatteryManager.BATTERY_PLUGGED_USB) {
            statusString = "plugged usb"
        }
        // When charging, the background follows the level. For example, 25 gives bg2, 45 gives
        // bg3, 80 gives bg4 and exactly 100 gives bg5. A level above 100 matches no branch and
        // leaves the background as it was.
        if ("plugged usb".equals(statusString) || "plugged ac".equals(statusString)) {
            if (AppState.level <= 30) {
                (getCachedView(R.id.layout_status) as LinearLayout).setBackgroundResource(R.drawable.gr_battery_bg2)
            } else if (30 < AppState.level && AppState.level <= 60) {
                (getCachedView(R.id.layout_status) as LinearLayout).setBackgroundResource(R.drawable.gr_battery_bg3)
            } else if (60 < AppState.level && AppState.level <= 99) {
                (getCachedView(R.id.layout_status) as LinearLayout).setBackgroundResource(R.drawable.gr_battery_bg4)
            } else if (AppState.level == 100) {
                (getCachedView(R.id.layout_status) as LinearLayout).setBackgroundResource(R.drawable.gr_battery_bg5)
            }
        } else {
            (getCachedView(R.id.layout_status) as LinearLayout).setBackgroundResource(R.drawable.gr_battery_bg1)
        }
        (getCachedView(R.id.home_tv_current_temperature) as TextView).text = AppState.temperature.toString() + "℃"

    }

    /**
     * 剩余容量
     */
    private var remainingCapacity = 0
    /**
     * Reads the design capacity through reflection on the hidden PowerProfile class, scales it by
     * AppState.level and shows 0.2999 times the result as hours and minutes. Example: capacity
     * 4000 at level 50 gives remainingCapacity 2000, then 599 minutes, shown as 9小时59分钟.
     */
    private fun updateEndurance() {
        var powerProfile: Any? = null
        var batteryCapacity = 0.0
        try {
            // 获取PowerProfile实例
            powerProfile =
                Class.forName("com.android.internal.os.PowerProfile").getConstructor(
                    Context::class.java
                ).newInstance(
                    requireActivity()
                )
            // 计算总电池容量
            batteryCapacity =
                Class.forName("com.android.internal.os.PowerProfile").getMethod("getBatteryCapacity")
                    .invoke(powerProfile) as Double
        } catch (e: Exception) {
            // The failure is only printed. Execution goes on with batteryCapacity still 0.0, so
            // the view shows 0小时0分钟.
            e.printStackTrace()
        }

        //剩余容量
        remainingCapacity = (batteryCapacity / 100 * AppState.level).toInt()
        // 按剩余容量估算续航时间(分钟)
        val callingTime = (remainingCapacity * 0.2999).toInt()
        (getCachedView(R.id.home_tv_endurance_time) as TextView).text =
            "${callingTime / 60}小时${callingTime % 60}分钟"
    }

    /**
     * Calls registerReceiver with a null receiver, which returns the sticky ACTION_BATTERY_CHANGED
     * intent without registering anything. The !! throws if no sticky intent comes back. Level
     * over scale becomes a percent with integer math: for example, level 57 with scale 100 gives
     * 57, and a missing scale defaults to 100.
     */
    private fun updateBatteryLevel() {
        if (!isAdded){return}
        // 手机当前电量
        val currentBattery =
            requireActivity().applicationContext.registerReceiver(
                null,
                IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            )!!
                .let { batteryIntent ->
                    batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / batteryIntent.getIntExtra(
                        BatteryManager.EXTRA_SCALE, 100
                    )
                }

        Log.i(logTag, "手机当前电量------" + currentBattery)
        // An Int's string is never empty, so the isEmpty test always passes; what gates the update
        // is whether the progress bar can be found.
        val text = currentBattery.toString()
        if (!TextUtils.isEmpty(text) && null != getCachedView(R.id.progressBar)) {
            val level = text.toInt()
            // Above 20 percent the bar is green, otherwise orange, so exactly 20 is orange.
            if (level > 20) {
                (getCachedView(R.id.progressBar) as ProgressBar?)?.progressDrawable =
                    activity?.getDrawable(
                        R.drawable.shape_charging_green_progress
                    )
            } else {
                (getCachedView(R.id.progressBar) as ProgressBar?)?.progressDrawable =
                    activity?.getDrawable(
                        R.drawable.shape_charging_orange_progress
                    )
            }
            (getCachedView(R.id.progressBar) as ProgressBar?)?.progress = level
            (getCachedView(R.id.tvBatteryPercent) as TextView).text = "$level%"
        }

        // Ending here means each ChangeEvent also refreshes health, voltage, status background and
        // temperature.
        refreshBatteryInfo()
    }

    /**
     * 请求feed广告标识
     */
    private var adRequested = false
    /**
     * Runs from initView and each time the fragment is shown again. It returns at once when ads
     * are disabled. The first call stores a callback and this activity on the shared FeedAdHolder,
     * and the later request uses that stored context.
     */
    private fun loadFeedAd() {
        if (!AppState.adEnabled) return

        // 初始化广告回调
        if (!adRequested) {
            adRequested = true
            val context = requireActivity()
            val callback = object : FeedAdHolder.AdCallback {
                // Shows FeedAdHolder.feedAd in the feed container. The container is emptied first,
                // then an express ad is rendered through an ExpressRenderListener that gets the
                // ad, activity and container. An ad that is not express leaves the container
                // empty.
                override fun onSuccess() {
                    val feedContainer = getCachedView(R.id.feed_container_battery) as FrameLayout
                    val activity: Activity = requireActivity()
                    val ad = FeedAdHolder.feedAd
                    if (ad == null) {
                        Log.i("TTMediationSDK", "请先加载广告或等待广告加载完毕后再调用show方法")
                        return
                    }

                    feedContainer.removeAllViews()
                    Log.i("TTMediationSDK", "button text " + ad.getButtonText())
                    Log.i("TTMediationSDK", "isReady = " + ad.getMediationManager().isReady())
                    Log.i("TTMediationSDK", "isExpress = " + ad.getMediationManager().isExpress())
                    if (ad.getMediationManager().isExpress()) {
                        ad.setExpressRenderListener(
                            ExpressRenderListener(
                                ad, activity, feedContainer
                            )
                        )
                        ad.render()
                    }
                }

                override fun onError() {}
            }
            FeedAdHolder.listener = callback
            FeedAdHolder.appContext = context
        }

        // 广告请求间隔时间: 30s
        val curTime = System.currentTimeMillis()
        // Throttle: the timestamp is written before the request is made, so a request at time t
        // blocks others until t + 30 s even if it fails. Example: stored 100000 ms and now 125000
        // ms gives 25000, which is not above 30000, so nothing is requested.
        if (curTime - PreferenceHelper.getInstance().getLong("xinxilui_yyn_time") > 30 * 1000) {
            PreferenceHelper.getInstance().putLong("xinxilui_yyn_time", curTime)
            // adEnabled is checked again after the timestamp has already been saved.
            if (!AppState.adEnabled) return

            val admobNativeAdOptions = NativeAdOptions.Builder().build()

            val key_baidu_request_parameters = RequestParameters.Builder().build()
            val key_baidu_native_smart_opt_style_params = StyleParams.Builder().build()

            // 广点通
            val videoOption = VideoOption.Builder()
                .build()
            val gdtDownAPPConfirmPolicy = DownAPPConfirmPolicy.NOConfirm
            // The ad loader is built with the context stored on FeedAdHolder on the first call,
            // not with the current activity.
            val mTTAdNative = TTAdSdk.getAdManager().createAdNative(
                FeedAdHolder.appContext
            )
            // Asks for one ad with image width set to the screen width minus 60 and height 0. The
            // mediation extras pass per-network options, including muted video and a video
            // duration range of 1000 to 2000.
            val adSlot = AdSlot.Builder()
                .setCodeId("YOUR_FEED_CODE_ID")
                .setImageAcceptedSize(DeviceUtils.getScreenWidth(FeedAdHolder.appContext) - 60, 0)
                .setAdCount(1)
                .setUserID("1234")
                .setOrientation(TTAdConstant.VERTICAL) // 设置期望视频播放的方向为竖屏
                .setMediationAdSlot(
                    MediationAdSlot.Builder()
                        .setExtraObject(
                            "pangle", "pangle media_extra"
                        ).setExtraObject(
                            "gdt", "gdt custom data"
                        )
                        .setExtraObject(
                            "ks", "ks custom data"
                        )
                        .setExtraObject(
                            "gromoreExtra", "gromore serverside verify extra data"
                        ).setExtraObject(
                            "key_admob_native_options",
                            admobNativeAdOptions
                        ).setExtraObject(
                            "key_baidu_cache_video_only_wifi",
                            true
                        )
                        .setExtraObject(
                            "key_baidu_request_parameters",
                            key_baidu_request_parameters
                        ).setExtraObject(
                            "key_baidu_native_smart_opt_style_params",
                            key_baidu_native_smart_opt_style_params
                        ).setExtraObject(
                            "key_gdt_min_video_duration",
                            1000
                        ).setExtraObject(
                            "key_gdt_max_video_duration",
                            2000
                        )
                        .setExtraObject(
                            "key_gdt_video_option", videoOption
                        )
                        .setExtraObject(
                            "key_gdt_down_app_config_policy",
                            gdtDownAPPConfirmPolicy
                        ).setMuted(true) // true-静音视频
                        .setVolume(0.7f)
                        .setUseSurfaceView(true)
                        .setBidNotify(true)
                        .setScenarioId("scenarioid")
                        .setSplashShakeButton(true)
                        .setSplashPreLoad(true)
                        .setRewardName("rewardname")
                        .setRewardAmount(500)
                        .setAllowShowCloseBtn(true)
                        .build()
                ).build()
            // Results go to a new FeedAdLoadListener. The request event is reported right after
            // the load is started, before any result comes back.
            mTTAdNative.loadFeedAd(adSlot, FeedAdLoadListener())
            AppReporter.reportAdEvent(
                "request",
                "GroMore",
                "YOUR_FEED_CODE_ID",
                "xinxiliu",
                "",
                "iapp",
                "0",
                "0"
            )
        }
    }

    /**
     * Unregistering here rather than in onDestroyView means events can arrive while there is no
     * view. refreshBatteryInfo's guard and getCachedView's null return handle that window.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        eventObserver?.dispose()
    }

    /**
     * Drops the cached views so that a recreated layout is looked up fresh instead of through
     * stale references.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * Showing a hidden fragment keeps its view, so only the endurance estimate and the ad are
     * refreshed, not the level or detailed info.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            updateEndurance()
            loadFeedAd()
        }
    }

    //充放电事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ChangeEvent) {
        // ThreadMode.MAIN delivers this on the main thread, so the view updates in
        // updateBatteryLevel run on the UI thread.
        updateBatteryLevel()
    }

    /**
     * Returns the cached view, or else finds it in the current view and caches it. It returns null
     * without caching when the view is gone or the id is absent.
     */
    fun getCachedView(viewId: Int): View? {
        return viewCache[viewId]
            ?: view?.findViewById<View>(viewId)?.also { viewCache[viewId] = it }
    }
}
