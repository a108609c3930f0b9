/*
 * Home screen fragment that reads the battery state, stores it in AppState, and shows the level,
 * health, temperature, charge state and an estimated remaining time, along with a badge that
 * counts unmet setup items. initView wires the click targets, starts the warning-icon animation
 * and subscribes to EventBus and RxBus. It then calls updateEnduranceTime, startProgressTimer,
 * updateBatteryInfo and updateBatteryStatus, in that order. updateBatteryInfo fills AppState from
 * the sticky battery broadcast, and updateBatteryStatus then reads AppState.health and the
 * BatteryManager status and lets setChargingState start or stop the charge timer. While the timer
 * runs, its task posts messages to progressHandler, which moves the charging ring and re-runs
 * updateBatteryInfo; onDestroy releases the bus registrations and the timer.
 */
package com.zalderel.android.view.fragment

import android.annotation.SuppressLint
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Build
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.CycleInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import com.zalderel.android.R
import com.zalderel.android.bean.AppChargeBean
import com.zalderel.android.view.activity.ChargingRecordCNSDActivity
import com.zalderel.android.view.activity.ElectricityUsageDetailsCNSDActivity
import com.zalderel.android.view.activity.HealthStatusCNSDActivity
import com.zalderel.android.view.activity.MobilePermissionRepairCNSDActivity
import com.zalderel.android.view.activity.PermissionGuideCNSDActivity
import com.zalderel.android.view.activity.PersonalCenterCNSDActivity
import com.zalderel.android.view.activity.PowerConsumptionDetectionCNSDActivity
import com.zalderel.android.widgets.MobileOrWifiDataAppWidget

import common.device.util.DeviceUtils

import app.AppState
import app.base.BaseFragment
import app.event.AppChargeEvent
import app.event.ChangeEvent
import app.event.HomeTabEvent
import app.event.ModeChangeEvent
import app.power.fragment.HomeEventObserver
import app.core.ChargeProgressTask
import app.core.DeviceStateUtils
import app.core.RxBus
import lib.permission.PermissionListener
import lib.permission.PermissionRequest

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import org.greenrobot.eventbus.ThreadMode

import java.util.Locale
import java.util.TimerTask

class HomeFragment : BaseFragment() {
    private var rotateAnimation:Animation?=null
    override fun getLayoutId(): Int {
        // The layout comes from the com.chaonengshengdian.com resource class, while every id
        // looked up afterwards comes from com.zalderel.android.R, so both must refer to the same
        // inflated views.
        return com.chaonengshengdian.com.R.layout.rysd_ui_fragment_home
    }
    /**
     * Capacity / 100 × level, an estimate of the remaining charge. Only its 0.2999 multiple is
     * treated as minutes.
     */
    private var remainingCapacity = 0
    /**充电百分比*/
    var chargeProgress = 0
    /**充电定时器*/
    var chargeTimer: ChargeProgressTask? = null
    /**
     * Holds the RxBus subscription made in initView so that onDestroy can dispose it.
     */
    private var eventObserver: HomeEventObserver? = null
    
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAppChargeEvent(appCharge: AppChargeEvent) {
    }
    val logTag="HomeFragment"


    @SuppressLint("SetTextI18n", "DefaultLocale")
    override fun initView() {
        // Paired with unregister in onDestroy; onMessageEvent and onAppChargeEvent receive events
        // only between these two calls.
        EventBus.getDefault().register(this)
        val deviceModel = Build.MODEL
        val deviceNameView =requireView().findViewById<TextView>(R.id.home_tv_device_name)
        // Locale.ROOT keeps the upper-casing independent of the user's language, so letters such
        // as i are not mapped by locale-specific rules.
        deviceNameView.text = deviceModel?.uppercase(Locale.ROOT)
        // Set down to open battery information page
        val downBatteryInfo =requireView().findViewById<RelativeLayout>(R.id.home_rl_battery_information)
        downBatteryInfo.setOnClickListener {
            openBatteryInfo(this, it)
        }
        // Set down to open health status page
        val downHealthStatus =requireView().findViewById<RelativeLayout>(R.id.home_rl_health_status)
        downHealthStatus.setOnClickListener {
            openHealthStatus(this, it)
        }
        // Set down to post the power saving click event
        val downPowerSavingState =requireView().findViewById<RelativeLayout>(R.id.home_rl_power_saving_status)
        downPowerSavingState.setOnClickListener {
            onPowerSavingClick(it)
        }
        // Set down to open power consumption detection page
        val downPowerConsumptionDetection = requireView().findViewById<RelativeLayout>(R.id.home_rl_power_consumption_detection)
        downPowerConsumptionDetection.setOnClickListener {
            openPowerConsumption(this, it)
        }
        // Set down to open charging history page
        val downChargingHistory = requireView().findViewById<RelativeLayout>(R.id.home_rl_charging_history)
        downChargingHistory.setOnClickListener {
            openChargingRecord(this, it)
        }
        // 个人中心
        requireView().findViewById<ImageView>(R.id.iv_personal_center)
            .setOnClickListener {
            openPersonalCenter(this, it)
        }
        // 权限修复页面
        requireView().findViewById<ImageView>(R.id.ib_permission_warn)
            .setOnClickListener {
                openPermissionRepair(this, it)
            }
        //权限警告图标动画
        rotateAnimation = RotateAnimation(
                0f, 20f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        ).apply {
            // CycleInterpolator returns sin(2π·5·t), which can be negative, so the icon swings
            // between -20 and +20 degrees five times per 3000 ms run, about 600 ms per swing.
            interpolator = CycleInterpolator(5f)
        }
        rotateAnimation?.repeatCount = Animation.INFINITE
        rotateAnimation?.duration = 3000
        rotateAnimation?.startOffset = 800
        requireView().findViewById<ImageView>(R.id.ib_permission_warn)
            .startAnimation(rotateAnimation)

        //rxbus回调
        eventObserver = RxBus.subscribeWith(HomeEventObserver(this))
        
        // This runs before updateBatteryInfo refreshes AppState.level, so the first estimate uses
        // whatever level AppState already holds; updateBatteryStatus recomputes it afterwards.
        updateEnduranceTime()
        
        // Started regardless of the charge state; if updateBatteryStatus then finds the phone
        // discharging or not charging, setChargingState(false) cancels the timer again.
        startProgressTimer()
        // Must run before updateBatteryStatus, because that method maps AppState.health, which is
        // set here.
        updateBatteryInfo()
        updateBatteryStatus()
    }
    @SuppressLint("SetTextI18n")
    fun updateBatteryStatus() {
        // Returns early when the fragment is detached, since requireActivity and requireView below
        // would throw.
        if(!isAdded) return
        val bm = requireActivity().getSystemService(Context.BATTERY_SERVICE) as BatteryManager
        // These property readings are only logged; the screen itself uses AppState and the status
        // value.
        val batteryCapacity = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
        val batteryChargeCounter = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER)
        val batteryEnergyCounter = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_ENERGY_COUNTER).toLong()
        val batteryCurrentNow = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW)
        val batteryCurrentAverage = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE)
        // Drives the branch at the end of this method; a value outside the four listed constants,
        // such as BATTERY_STATUS_UNKNOWN, leaves the charging display unchanged.
        val status= bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS)
        val healthT= bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER)


        Log.d(logTag, "剩余电量百分比 batteryCapacity: $batteryCapacity")
        Log.d(logTag, "当前剩余容量(mAH) batteryChargeCounter: $batteryChargeCounter")
        Log.d(logTag, "当前剩余能量(nWH) batteryEnergyCounter: $batteryEnergyCounter")
        Log.d(logTag, "瞬时电流(mA)  batteryCurrentNow: $batteryCurrentNow")
        Log.d(logTag, "平均电流(mA)  batteryCurrentAverage: $batteryCurrentAverage")
        Log.d(logTag, "status: $status")
        Log.d(logTag, "healthT: $healthT")
        // AppState.health is written by updateBatteryInfo. A value that matches no case keeps the
        // previous healthState, which starts out empty.
        when (AppState.health) {
            BatteryManager.BATTERY_HEALTH_UNKNOWN -> {
                healthState = "未知"
            }

            BatteryManager.BATTERY_HEALTH_GOOD -> {
                healthState = "良好"
            }

            BatteryManager.BATTERY_HEALTH_OVERHEAT -> {
                healthState = "过热"
            }

            BatteryManager.BATTERY_HEALTH_DEAD -> {
                healthState = "没电"
            }

            BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE -> {
                healthState = "过电压"
            }

            BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE -> {
                healthState = "未知错误"
            }

            BatteryManager.BATTERY_HEALTH_COLD -> {
                healthState = "温度过低"
            }
        }

        healthState?.let {
            requireView().findViewById<TextView>(R.id.home_iv_health_state)
                .text = it
        }
        // Recomputed here because updateBatteryInfo may have changed AppState.level since the last
        // estimate.
        updateEnduranceTime()
        // ------------------------------------------------------
        // 设置当前电池温度
        // ------------------------------------------------------
        requireView().findViewById<TextView>(R.id.home_tv_current_temperature).text = "${AppState.temperature}${"℃"}"

        when(status){
            BatteryManager.BATTERY_STATUS_CHARGING->{
                requireView().findViewById<TextView>(R.id.tv_battery_charge_state).text = "充电中"
                setChargingState(true)
            }
            BatteryManager.BATTERY_STATUS_FULL->{
                requireView().findViewById<TextView>(R.id.tv_battery_charge_state).text = "电已充满，请拨掉电源"
                // A full battery counts as charging, so the progress timer keeps running until the
                // status changes to discharging or not charging.
                setChargingState(true)
            }
            BatteryManager.BATTERY_STATUS_DISCHARGING->{
                setChargingState(false)
            }
            BatteryManager.BATTERY_STATUS_NOT_CHARGING->{
                setChargingState(false)

            }
        }
    }
    
    /**
     * 更新通知气泡
     */
    fun updateNotificationBadge() {
        // Counts up to five unmet items: a permission, notifications, a device feature, a placed
        // widget and a setting. For example, notifications off plus no widget gives a badge of 2.
        var smallNum = 0
        if (!DeviceUtils.isPermissionGranted(activity)) {
            smallNum++
        }
        // 通知权限
        if (!DeviceUtils.shouldSkipNotificationCheck()) {
            val notificationManagerCompat = NotificationManagerCompat.from(
                activity ?: throw IllegalArgumentException()
            )
            val isEnabled = notificationManagerCompat.areNotificationsEnabled()
            if (!isEnabled) {
                smallNum++
            }
        }
        if (!DeviceStateUtils.isFeatureEnabled()) {
            smallNum++
        }
        //小部件
        val context = requireActivity()
        val appWidgetManager = ContextCompat.getSystemService(context, AppWidgetManager::class.java)
        val appWidgetIds = appWidgetManager?.getAppWidgetIds(
                ComponentName(
                        context,
                        MobileOrWifiDataAppWidget::class.java
                )
        )
        // A null manager or a null id array counts as zero widgets and adds to the badge.
        if ((appWidgetIds?.count() ?: 0) <= 0) {
            smallNum++
        }
        
        if (!DeviceUtils.isSettingEnabled(requireActivity())) {
            smallNum++
        }
        // 显示或隐藏数量气泡
        if (smallNum > 0) {
            requireView().findViewById<RelativeLayout>(R.id.rl_small_circle).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_small_circle).text = smallNum.toString()
        } else {
            requireView().findViewById<RelativeLayout>(R.id.rl_small_circle).visibility = View.GONE
        }
    }
    private fun updateEnduranceTime() {
        // Stays 0.0 if reflection on the hidden PowerProfile class fails, and the label then shows
        // 0小时0分钟.
        var capacity = 0.0
        try {
            val powerProfileClass = Class.forName("com.android.internal.os.PowerProfile")
            val powerProfile = powerProfileClass
                .getConstructor(Context::class.java).newInstance(requireActivity())
            capacity = powerProfileClass.getMethod("getBatteryCapacity").invoke(powerProfile) as Double
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // 电池总容量的百分之一
        val percent = capacity / 100
        // The result is truncated toward zero: capacity 3000 and level 37 give 30 × 37 = 1110.
        remainingCapacity = (percent*AppState.level).toInt()

        // Example: capacity 4000, level 50 gives remainingCapacity 2000; 2000 × 0.2999 truncates to
        // 599, shown as 9小时59分钟. The hours and minutes each repeat the same truncation, so they
        // always agree.
        requireView().findViewById<TextView>(R.id.home_tv_endurance_time).text = remainingCapacity.times(0.2999).toInt().div(60).toString() + "小时" +
                remainingCapacity .times(0.2999).toInt().rem(60) + "分钟"
    }
    override fun onDestroy() {
        super.onDestroy()
        // Undoes the registrations made in initView and cancels the timer created by
        // startProgressTimer.
        EventBus.getDefault().unregister(this)
        eventObserver?.dispose()
        chargeTimer?.cancel()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Runs only when the fragment becomes visible, so the badge reflects settings changed
        // while it was hidden.
        if (!hidden) {
            updateNotificationBadge()
        }
    }

    // 省电模式修改事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(modeEvent: ModeChangeEvent) {
        // ThreadMode.MAIN delivers the event on the main thread; requireView throws if an event
        // arrives while the fragment has no view.
        requireView().findViewById<TextView>(R.id.home_iv_power_saving_status_state).text = modeEvent.mode.title
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the badge on every resume; onHiddenChanged covers show and hide switches that
        // do not resume the fragment.
        updateNotificationBadge()
    }

    /**
     *通知界面刷新耗电信息
     */
    fun updateBatteryInfo() {
        if(!isAdded) return
        // A null receiver returns the last sticky battery broadcast without registering anything;
        // the !! throws if no broadcast is available.
        val batteryIntent = requireActivity().applicationContext.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))!!
        val mAppChargeBean = AppChargeBean()
        //当前电量
        val batteryLevel = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0)
        // 电池健康
        val health = batteryIntent.getIntExtra(BatteryManager.EXTRA_HEALTH,
                BatteryManager.BATTERY_HEALTH_UNKNOWN)
        Log.e(logTag, "health--${AppState.health}")
        // PLUG
        val plugged = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)
        // 电池技术
        val technology = batteryIntent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY)
        // 电池温度 10倍 此处需要除10
        val temperature = batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10
        // 电池电压
        val voltage = batteryIntent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1)
        // 充电状态
        /**BatteryManager.BATTERY_STATUS_FULL,充满*/
        /**BatteryManager.BATTERY_STATUS_CHARGING 正在充电*/
        AppState.status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
        mAppChargeBean.chargingStatus = AppState.status

        // DISCHARGING and any other status leave chargeMode unset by this method.
        if (AppState.status == BatteryManager.BATTERY_STATUS_CHARGING) {
            mAppChargeBean.chargeMode = 888L
        } else if (AppState.status == BatteryManager.BATTERY_STATUS_FULL) {
            mAppChargeBean.chargeMode = 888L
        } else if (AppState.status == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
            mAppChargeBean.chargeMode = 888L
        }
        // ------------------------------------------------------
        // 将所有数据保存到Model中
        // ------------------------------------------------------
        AppState.temperature = temperature
        AppState.voltage = voltage
        AppState.plugged = plugged
        mAppChargeBean.plu = plugged
        AppState.health = health
        mAppChargeBean.batteryHealth = health
        // AppState.level is read later by updateEnduranceTime and setChargingState.
        AppState.level = batteryLevel
        if (technology != null) {
            AppState.technology = technology
            mAppChargeBean.technology = technology
        }
        mAppChargeBean.batteryTemperature = temperature
        mAppChargeBean.batteryVolt = voltage
        mAppChargeBean.batteryElectricity = batteryLevel
        // ------------------------------------------------------
        // 计算充电百分比
        // ------------------------------------------------------
        val current = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0)
        val maxCharging = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100)
        // Scales the level to a percentage: level 45 with scale 100 gives 45, and level 25 with
        // scale 50 gives 50.
        val currentPercent: Int = current * 100 / maxCharging
        Log.i(logTag, "手机当前电量------$currentPercent")
        val chargePercentage = currentPercent.toString()
        if (!TextUtils.isEmpty(chargePercentage) && view?.findViewById<ProgressBar>(R.id.progressBar) != null) {
            val progress = chargePercentage.toInt()
            // Strictly above 20 gets the green drawable, so 21% is green and 20% is orange.
            if (progress > 20) {
                requireView().findViewById<ProgressBar>(R.id.progressBar)
                    ?.progressDrawable =
                    activity?.getDrawable(com.chaonengshengdian.com.R.drawable.shape_charging_green_progress)
            } else {
                requireView().findViewById<ProgressBar>(R.id.progressBar)
                    ?.progressDrawable =
                    activity?.getDrawable(com.chaonengshengdian.com.R.drawable.shape_charging_orange_progress)
            }
            requireView().findViewById<ProgressBar>(R.id.progressBar)?.progress = progress
            // A 0% reading leaves the previous percent text in place.
            if (progress > 0) {
                requireView().findViewById<TextView>(R.id.tvBatteryPercent).text = "$progress%"
            }
        }
        
        // Posted on every refresh, which includes each timer tick handled by progressHandler.
        EventBus.getDefault().post(ChangeEvent(0, 1))
    }
    @SuppressLint("StringFormatMatches", "SetTextI18n", "DefaultLocale")
    fun setChargingState(chargingState: Boolean) {
        if (chargingState) { // 充电状态显示
            // startProgressTimer zeroes chargeProgress even if the timer already exists, so each
            // charging status update restarts the ring sweep.
            startProgressTimer()
            requireView().findViewById<TextView>(R.id.tv_battery_charge_state).visibility = View.VISIBLE
            
        } else { // 非充电状态显示
            requireView().findViewById<TextView>(R.id.tv_battery_charge_state).visibility = View.GONE

            // Only when a timer exists: it is cancelled, the count is zeroed, and one what=2
            // message with arg1 0 resets the ring and re-reads the battery.
            if (chargeTimer != null) {
                chargeTimer?.cancel()
                chargeTimer = null
                chargeProgress = 0
                val m = Message.obtain()
                m.arg1 = chargeProgress
                m.what = 2
                progressHandler.sendMessage(m)
            }
        }
        // A level of 0 keeps the previous percent text.
        if (AppState.level > 0) {
            requireView().findViewById<TextView>(R.id.tvBatteryPercent).text =
                "${AppState.level}%"
        }
    }

    //百分比圆环进度条
    val progressHandler: Handler = @SuppressLint("HandlerLeak")
    /**
     * A Handler built with no argument binds to the looper of the thread creating the fragment, so
     * timer messages are handled there instead of on the timer's own thread.
     */
    object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                // A what=1 message only refreshes the battery info, without touching the charging
                // ring.
                1 -> updateBatteryInfo()
                2 -> {
                    val progress = msg.arg1
                    // The null check lets ticks that arrive after the view is destroyed skip the
                    // ring update.
                    if (view?.findViewById<ProgressBar>(R.id.chargingProgressBar) != null) {
                        view?.findViewById<ProgressBar>(R.id.chargingProgressBar)?.progress =
                            progress
                    }
                    // 获取当前电量
                    updateBatteryInfo()
                }

                else -> {}
            }
        }
    }

    fun startProgressTimer() {
        chargeProgress = 0
        // 启定时器 (充电中显示百分比 )
        if (chargeTimer == null) {
            // Only one timer exists at a time; a non-null chargeTimer means one is already
            // running, and only the count is reset.
            chargeTimer = ChargeProgressTask(1000,object : TimerTask() {
                override fun run() {
                    // Ticks post 10, 20, …, 100; after posting 100 the count resets to 0, so the
                    // next tick posts 10 again.
                    chargeProgress += 10
                    val m = Message.obtain()
                    m.arg1 = chargeProgress
                    m.what = 2
                    progressHandler.sendMessage(m)
                    if (chargeProgress > 99) {
                        chargeProgress = 0
                    }
                }
            })
            chargeTimer?.start()
        }
    }
    /**
     * Starts empty and is overwritten only by a recognised health constant in updateBatteryStatus.
     */
    var healthState = ""
    /** 权限修复页面*/
    private fun openPermissionRepair(mFragment: HomeFragment, view: View) {
        // Opens the repair screen directly, without the usage-stats check that the battery, health
        // and consumption openers use.
        MobilePermissionRepairCNSDActivity.startActivity(mFragment.requireActivity())
    }
    /**  打开电池详情页面*/
    private fun openBatteryInfo(mFragment: HomeFragment, view: View) {
        // Requests usage-stats access; the details screen opens only from onPermissionGranted.
        val permissionRequest = PermissionRequest(mFragment.activity)
        permissionRequest.addPermission("android.permission.PACKAGE_USAGE_STATS")
        permissionRequest.request(object : PermissionListener {
                override fun onPermissionGranted(permission: List<String>, isAllGranted: Boolean) {
                    DeviceUtils.startActivity(mFragment.requireActivity(), ElectricityUsageDetailsCNSDActivity::class.java, false, null)
                }
                override fun onPermissionDenied(permission: List<String>, doNotAskAgain: Boolean) {}
            })
        // This check runs right after request() returns, so the guide is scheduled whenever the
        // permission is not yet granted at that moment.
        if (!PermissionRequest.isGranted(mFragment.requireActivity(), "android.permission.PACKAGE_USAGE_STATS")) {
            // The guide opens 500 ms later whenever the permission is missing. Only
            // onPermissionGranted opens the details screen; onPermissionDenied does nothing.
            Handler().postDelayed({ showBatteryInfoPermissionGuide(mFragment) }, 500L)
        }
    }
    private fun showBatteryInfoPermissionGuide(mFragment: HomeFragment) {
        // All three guide helpers pass the same argument 3, so they open the same guide.
        PermissionGuideCNSDActivity.startActivity(mFragment.requireActivity(), 3)
    }
    /**  打开健康状态详情页面*/
    private fun openHealthStatus(mFragment: HomeFragment, view: View) {
        // Follows the same request-then-guide pattern as openBatteryInfo, but leads to the health
        // status screen.
        val permissionRequest = PermissionRequest(mFragment.activity)
        permissionRequest.addPermission("android.permission.PACKAGE_USAGE_STATS")
        permissionRequest.request(object : PermissionListener {
                override fun onPermissionGranted(permission: List<String>, isAllGranted: Boolean) {
                    DeviceUtils.startActivity(mFragment.requireActivity(), HealthStatusCNSDActivity::class.java, false, null)
                }
                override fun onPermissionDenied(permission: List<String>, doNotAskAgain: Boolean) {}
            })
        if (!PermissionRequest.isGranted(mFragment.requireActivity(), "android.permission.PACKAGE_USAGE_STATS")) {
            // The 500 ms delay gives the permission request a head start before the guide opens.
            Handler().postDelayed({ showHealthStatusPermissionGuide(mFragment) }, 500L)
        }
    }
    private fun showHealthStatusPermissionGuide(mFragment: HomeFragment) {
        PermissionGuideCNSDActivity.startActivity(mFragment.requireActivity(), 3)
    }

    /**  发送省电状态点击事件*/
    fun onPowerSavingClick(view: View) {
        // Posts type 2, for which MainCNSDActivity opens page 3.
        EventBus.getDefault().post(HomeTabEvent(2))
    }
    /** 打开耗电检测页面*/
    private fun openPowerConsumption(mFragment: HomeFragment, view: View) {
        // Follows the same request-then-guide pattern as openBatteryInfo, but leads to the
        // consumption detection screen.
        val permissionRequest = PermissionRequest(mFragment.activity)
        permissionRequest.addPermission("android.permission.PACKAGE_USAGE_STATS")
        permissionRequest.request(object : PermissionListener {
                override fun onPermissionGranted(permission: List<String>, isAllGranted: Boolean) {
                    DeviceUtils.startActivity(mFragment.requireActivity(), PowerConsumptionDetectionCNSDActivity::class.java, false, null)
                }

                override fun onPermissionDenied(permission: List<String>, doNotAskAgain: Boolean) {}
            })
        if (!PermissionRequest.isGranted(mFragment.requireActivity(), "android.permission.PACKAGE_USAGE_STATS")) {
            Handler().postDelayed({ showPowerConsumptionPermissionGuide(mFragment) }, 500L)
        }
    }
    private fun showPowerConsumptionPermissionGuide(mFragment: HomeFragment) {
        PermissionGuideCNSDActivity.startActivity(mFragment.requireActivity(), 3)
    }
    /** 充电历史记录页面*/
    private fun openChargingRecord(mFragment: HomeFragment, view: View) {
        // Opens without any permission check.
        DeviceUtils.startActivity(mFragment.requireActivity(), ChargingRecordCNSDActivity::class.java, false, null)
    }
    /** 个人中心页面*/
    private fun openPersonalCenter(mFragment: HomeFragment, view: View) {
        // Passes the nullable activity, unlike the other openers, which use requireActivity and
        // throw when the fragment is detached.
        DeviceUtils.startActivity(mFragment.activity, PersonalCenterCNSDActivity::class.java, false, null)
    }
}
