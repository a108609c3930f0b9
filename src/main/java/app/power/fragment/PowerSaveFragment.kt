/*
 * Shows four power-saving modes plus rows for brightness, screen-off timeout, volume, Bluetooth
 * and location, and applies a chosen mode by changing system settings and the Bluetooth adapter.
 * initView builds the mode list, wires each row's click handler, records the current settings and
 * preloads a reward video. A mode switch happens either at once through switchMode with
 * pendingMode, or after the video closes, when the load listener calls switchMode with jumpTarget.
 * Bluetooth actions all go through toggleBluetooth, whose numeric types double as permission
 * request codes that EasyPermissions routes back to onPermissionsGranted. Icons are refreshed on
 * resume, on unhide and by a periodic task that posts to statusHandler, and views are looked up
 * through a cache that is cleared when the view is destroyed.
 */
package app.power.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.os.Message
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.zalderel.android.App

import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot
import com.zalderel.android.R as AppR
import com.zalderel.android.bean.ElectricityUsageDetailsBean.ElectricityUsageDetailsTwo
import com.zalderel.android.bean.SaveModeBean
import com.zalderel.android.bean.SelectDataBean
import com.zalderel.android.popup.SettingCutomPopup
import com.zalderel.android.view.fragment.PowerFragmentLayoutManager
import com.zalderel.android.widget.ShimmerLayout
import com.chaonengshengdian.com.R
import com.lxj.xpopup.core.BasePopupView

import app.AppState
import app.adapter.PowerModeAdapter
import app.base.BaseFragment
import app.event.HomeTabEvent
import app.event.ModeChangeEvent
import app.core.AppReporter
import app.core.ChargeProgressTask
import app.core.ScreenTimeoutUtil
import app.ads.video.RewardVideoInteraction
import app.ads.video.RewardVideoLoadListener
import app.ads.video.RewardVideoState
import app.ads.video.RewardVideoState.RewardListener
import lib.permission.PermissionListener
import lib.permission.PermissionRequest
import pub.devrel.easypermissions.EasyPermissions

import java.util.ArrayList
import java.util.TimerTask

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Applies power-saving modes by writing system settings (screen-off timeout, brightness,
 * Bluetooth), and can route a mode switch through a reward video. initView snapshots the
 * current settings into saveMode so that "初始模式" can restore them later.
 */
class PowerSaveFragment :

    BaseFragment(), EasyPermissions.PermissionCallbacks {
    /**
     * Obtained in initView. Its music-stream volume goes into saveMode and its maximum into
     * maxStreamVolume.
     */
    var audioManager: AudioManager? = null
    /**
     * Device maximum for SCREEN_BRIGHTNESS, read in initView. It stays 0 until then.
     */
    var maxScreenBrightness: Int = 0
    var maxStreamVolume: Int = 0
    /**
     * Default adapter assigned in initView. getDefaultAdapter returns null on devices without
     * Bluetooth, and most paths here dereference it with !!.
     */
    var bluetoothAdapter: BluetoothAdapter? = null
    var itemAdapter: PowerModeAdapter? = null
    /**
     * switchMode posts this in a ModeChangeEvent only when it is non-null.
     */
    var selectedItem: ElectricityUsageDetailsTwo? = null


    /**
     * Periodic task that drives statusHandler. It is kept so only one exists at a time, and it is
     * cancelled on hide or destroy.
     */
    var bluetoothIconTimer: ChargeProgressTask? = null
    /**
     * Last popup built by showSettingPopup. It is checked there so a new one is only built after
     * the previous one is dismissed.
     */
    var popupView: BasePopupView? = null
    /**
     * Confirm label and button that the reward listener re-enables once a video is cached or
     * fails. The null-safe calls skip them when they are unset.
     */
    var confirmText: TextView? = null
    var confirmButton: ShimmerLayout? = null
    var bottomLayout: RelativeLayout? = null
    var rewardDialog: Dialog? = null

    var closeIcon: ImageView? = null

    // View 缓存
    val viewCache = mutableMapOf<Int, View?>()

    /**
     * Snapshot of brightness, screen-off timeout, music volume and Bluetooth state taken in
     * initView. The "初始模式" branch of switchMode reads back the Bluetooth and timeout values.
     */
    var saveMode: SaveModeBean = SaveModeBean()
    //初始模式 常规模式  睡眠模式  超长待机
    val modeItems = mutableListOf<ElectricityUsageDetailsTwo>()

    /**
     * Handler() with no looper binds to the looper of the creating thread. Every message, whatever
     * its what value, only refreshes the Bluetooth icon, so the timer just sends an empty message.
     */
    val statusHandler: Handler = @SuppressLint("HandlerLeak")
    object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Assumes initView has already assigned bluetoothAdapter.
            if (bluetoothAdapter!!.isEnabled) {
                (findViewCached(AppR.id.lanya_icon) as ImageView).setImageResource(R.mipmap.save_bluetooth_open)
            } else {
                (findViewCached(AppR.id.lanya_icon) as ImageView).setImageResource(R.mipmap.save_bluetooth_off)
            }
        }
    }

    /**
     * EasyPermissions calls this through onRequestPermissionsResult with the request code that
     * toggleBluetooth passed. Each code repeats that type's action once permission arrives,
     * mirroring toggleBluetooth's branches. The icon timer starts first so the icon follows the
     * state change.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        startBluetoothIconTimer()
        when (requestCode) {
            222 -> {
                if (bluetoothAdapter!!.isEnabled) {
                    bluetoothAdapter!!.disable()
                } else {
                    bluetoothAdapter!!.enable()
                }
            }

            333 -> {
                if (bluetoothAdapter!!.isEnabled) {
                    bluetoothAdapter!!.disable()
                }
            }

            444 -> {
                if (bluetoothAdapter != null) {
                    if (!bluetoothAdapter!!.isEnabled) {
                        bluetoothAdapter!!.enable()
                    }
                }
            }

            555 -> {
                if (bluetoothAdapter != null) {
                    if (bluetoothAdapter!!.isEnabled) {
                        bluetoothAdapter!!.disable()
                    }
                }
            }
        }
    }

    /**
     * Any denial, whatever the request code, sends the user to the system Bluetooth settings to
     * change the state by hand.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        val intent = Intent(Settings.ACTION_BLUETOOTH_SETTINGS)
        startActivity(intent)
    }

    /**
     * The lifecycle methods and statusHandler dereference bluetoothAdapter, which is assigned near
     * the end of this method. The EventBus registration here is paired with the unregister in
     * onDestroy.
     */
    override fun initView() {
        EventBus.getDefault().register(this)

        // The list is cleared first so a repeat call rebuilds exactly four items instead of
        // appending. The order is 超长待机, 睡眠模式, 常规模式, 初始模式, and only the last starts selected, since
        // the settings are still as the snapshot recorded them.
        modeItems.clear()
        val drawable = ContextCompat.getDrawable(requireActivity(), R.mipmap.save_longtime_model)
        modeItems.add(
            ElectricityUsageDetailsTwo(
                "超长待机",
                "关闭蓝牙、将屏幕熄屏设置为15秒",
                drawable
            )
        )
        val drawable2 = ContextCompat.getDrawable(requireActivity(), R.mipmap.save_sleeping_model)
        modeItems.add(ElectricityUsageDetailsTwo("睡眠模式", "关闭蓝牙、将屏幕熄屏设置为30秒", drawable2))


        val drawable3 =
            ContextCompat.getDrawable(requireActivity(), R.mipmap.ic_fast_items_select_qlj)
        modeItems.add(ElectricityUsageDetailsTwo("常规模式", "关闭蓝牙、将屏幕熄屏设置为60秒", drawable3))


        val drawable4 = ContextCompat.getDrawable(requireActivity(), R.mipmap.save_initial_model)
        val item4 = ElectricityUsageDetailsTwo("初始模式", "保持你手机的现有设置不变", drawable4)

        item4.isSelected = true
        modeItems.add(item4)
        // On the first call itemAdapter is still null, so these are no-ops. On a later call they
        // refresh the previous adapter just before a new one replaces it.
        itemAdapter?.setData(modeItems)
        itemAdapter?.notifyDataSetChanged()
        itemAdapter = PowerModeAdapter(
            requireActivity(),
            R.layout.rysd_ui_item_power_fragment,
            modeItems
        )
        val layoutManager: PowerFragmentLayoutManager =
            PowerFragmentLayoutManager(App.application)
        itemAdapter!!.setItemClickListener(PowerModeItemClickListener(this))
        (findViewCached(AppR.id.power_rv) as RecyclerView).layoutManager = layoutManager
        (findViewCached(AppR.id.power_rv) as RecyclerView).adapter = itemAdapter


    (findViewCached(AppR.id.pmld_ll) as LinearLayout).setOnClickListener { view ->
        val permissionRequest = PermissionRequest(activity)
        // On API 23+, WRITE_SETTINGS is a special permission granted from a settings screen rather
        // than a runtime dialog.
        permissionRequest.addPermission(Manifest.permission.WRITE_SETTINGS)
        permissionRequest.request(object : PermissionListener {
            override fun onPermissionGranted(permissions: List<String?>, allGranted: Boolean) {
                // AppState.selectDataList is replaced with a fresh list each time, so options from
                // the other rows never mix in. Value -1 stands for automatic brightness and 0 to
                // 100 are percentages. A denial shows nothing.
                AppState.setSelectDataList(ArrayList())
                AppState.selectDataList.add(SelectDataBean(-1, "亮度自动"))
                AppState.selectDataList.add(SelectDataBean(0, "亮度0%"))
                AppState.selectDataList.add(SelectDataBean(25, "亮度25%"))
                AppState.selectDataList.add(SelectDataBean(50, "亮度50%"))
                AppState.selectDataList.add(SelectDataBean(75, "亮度75%"))
                AppState.selectDataList.add(SelectDataBean(100, "亮度100%"))
                showSettingPopup()
            }

            override fun onPermissionDenied(permissions: List<String?>, doNotAskAgain: Boolean) {
            }
        })
    }
    (findViewCached(AppR.id.xpsc_ll) as LinearLayout).setOnClickListener { view ->
        val activity = requireActivity()
        // Stays 0 if the read throws, which then falls into the short-timeout branch.
        var screenOffTime = 0
        try {
            screenOffTime = Settings.System.getInt(
                activity.contentResolver,
                Settings.System.SCREEN_OFF_TIMEOUT
            )
        } catch (e: Exception) {
            // 无法获取熄屏时间
        }
        // The threshold is in milliseconds: a 30000 ms timeout goes to handleShortTimeout and a
        // 60000 ms one to handleLongTimeout. This runs before the permission request and
        // regardless of its outcome.
        if (screenOffTime < 50000) {
            ScreenTimeoutUtil.handleShortTimeout(screenOffTime)
        } else {
            ScreenTimeoutUtil.handleLongTimeout(screenOffTime)
        }

        val permissionRequest = PermissionRequest(getActivity())
        permissionRequest.addPermission(Manifest.permission.WRITE_SETTINGS)
        permissionRequest.request(object : PermissionListener {
            override fun onPermissionGranted(permissions: List<String?>, allGranted: Boolean) {
                AppState.setSelectDataList(ArrayList<SelectDataBean>())
                // These values are seconds, as the labels show (15 is "熄屏15s", 120 is "熄屏2分钟"),
                // whereas setScreenOffTime takes milliseconds.
                AppState.selectDataList.add(SelectDataBean(15, "熄屏15s"))
                AppState.selectDataList.add(SelectDataBean(30, "熄屏30s"))
                AppState.selectDataList.add(SelectDataBean(60, "熄屏1分钟"))
                AppState.selectDataList.add(SelectDataBean(120, "熄屏2分钟"))
                showSettingPopup()
            }

            override fun onPermissionDenied(permissions: List<String?>, doNotAskAgain: Boolean) {
            }
        })
    }
    (findViewCached(AppR.id.yldx_ll) as LinearLayout).setOnClickListener { view ->
        val permissionRequest = PermissionRequest(activity)
        permissionRequest.addPermission(Manifest.permission.WRITE_SETTINGS)
        permissionRequest.request(object : PermissionListener {
            override fun onPermissionGranted(permissions: List<String?>, allGranted: Boolean) {
                AppState.setSelectDataList(ArrayList<SelectDataBean>())
                // -1 marks the "音量关闭" entry, and the others are percentages from 10 to 100.
                AppState.selectDataList.add(SelectDataBean(-1, "音量关闭"))
                AppState.selectDataList.add(SelectDataBean(10, "音量10%"))
                AppState.selectDataList.add(SelectDataBean(30, "音量30%"))
                AppState.selectDataList.add(SelectDataBean(50, "音量50%"))
                AppState.selectDataList.add(SelectDataBean(75, "音量75%"))
                AppState.selectDataList.add(SelectDataBean(100, "音量100%"))
                showSettingPopup()
            }

            override fun onPermissionDenied(permissions: List<String?>, doNotAskAgain: Boolean) {
            }
        })
    }
    (findViewCached(AppR.id.lykg_ll) as LinearLayout).setOnClickListener { view ->
        toggleBluetooth(222)
    }

    (findViewCached(AppR.id.dwkg_ll) as LinearLayout).setOnClickListener {
        // activity is null once the fragment is detached, so the click is ignored instead of
        // calling requireActivity, which would throw.
        val activity = activity
            ?: return@setOnClickListener
        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        activity.startActivity(intent) // 跳转到系统的位置设置页面
    }

        audioManager =
            requireActivity().getSystemService(Context.AUDIO_SERVICE) as AudioManager
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        // Left at 0 if the setting is missing. The value is on SCREEN_BRIGHTNESS's own scale, not
        // a percentage.
        var screenBrightness = 0
        try {
            screenBrightness = Settings.System.getInt(
                requireActivity().contentResolver,
                Settings.System.SCREEN_BRIGHTNESS
            )
        } catch (e: Settings.SettingNotFoundException) {
            e.printStackTrace()
        }

        // The maximum is looked up by name in the android package because it is not part of the
        // public android.R resources.
        val identifier = resources.getIdentifier(
            "config_screenBrightnessSettingMaximum",
            "integer",
            "android"
        )
        this.maxScreenBrightness = resources.getInteger(identifier)
        val activity = requireActivity()
        // Same read as the timeout row's handler. A failure leaves 0, which later makes switchMode
        // skip restoring the timeout.
        var screenOffTime = 0
        try {
            screenOffTime = Settings.System.getInt(
                activity.contentResolver,
                Settings.System.SCREEN_OFF_TIMEOUT
            )
        } catch (e: Exception) {
            // 无法获取熄屏时间
        }
        // Null only when audioManager is null, in which case -1 is stored as the volume.
        val streamVolume = audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC)
        this.audioManager?.let {
            this.maxStreamVolume = it.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        }

        // Read once here, so "初始模式" restores the Bluetooth state from when the view was set up,
        // not from any later change.
        val isEnabled = bluetoothAdapter!!.isEnabled

        // A fresh bean is created on each call, so a repeat initView re-snapshots the current
        // settings, including any that a mode switch already changed.
        saveMode = SaveModeBean()

        saveMode.setScreenLight(screenBrightness)
        saveMode.setScreenOffTime(screenOffTime)
        if (streamVolume != null) {
            saveMode.setStreamVolume(streamVolume)
        } else {
            saveMode.setStreamVolume(-1)
        }

        saveMode.setBluetoothIsOpen(isEnabled)

        // 预加载激励视频
        loadRewardAd()
    }

    /**
     * type: 222 toggles, 333 turns off, 444 turns on, 555 turns off. On API 31+ the three runtime
     * Bluetooth permissions are required. If they are missing, type is sent as the request code
     * and the action resumes in onPermissionsGranted. Below API 31 the action runs directly, and
     * the icon refresh timer is not started.
     */
    fun toggleBluetooth(type: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val permissions = arrayOf(
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_ADVERTISE,
                Manifest.permission.BLUETOOTH_CONNECT
            )

            // hasPermissions needs all three. If any one is missing, the whole set is requested
            // under the type as request code.
            if (EasyPermissions.hasPermissions(
                    requireActivity(),
                    *permissions
                )
            ) {
                // 权限已经授予
                startBluetoothIconTimer()
                Log.e("tttt", "type:$type")
                when (type) {
                    222 -> {
                        // 如果权限已经授予，执行更改蓝牙开关的操作
                        if (bluetoothAdapter!!.isEnabled) {
                            bluetoothAdapter!!.disable()
                        } else {
                            bluetoothAdapter!!.enable()
                        }
                    }

                    333 -> {
                        if (bluetoothAdapter!!.isEnabled) {
                            bluetoothAdapter!!.disable()
                        }
                    }

                    444 -> {
                        if (bluetoothAdapter != null) {
                            if (!bluetoothAdapter!!.isEnabled) {
                                bluetoothAdapter!!.enable()
                            }
                        }
                    }

                    555 -> {
                        if (bluetoothAdapter != null) {
                            if (bluetoothAdapter!!.isEnabled) {
                                bluetoothAdapter!!.disable()
                            }
                        }
                    }
                }
            } else {
                // 申请权限
                EasyPermissions.requestPermissions(
                    this,
                    "请申请程序所需蓝牙权限！",
                    type,
                    *permissions
                )
            }
        } else {
            // 权限已经授予
            when (type) {
                222 -> {
                    // 如果权限已经授予，执行更改蓝牙开关的操作
                    if (bluetoothAdapter!!.isEnabled) {
                        bluetoothAdapter!!.disable()
                    } else {
                        bluetoothAdapter!!.enable()
                    }
                }

                333 -> {
                    if (bluetoothAdapter!!.isEnabled) {
                        bluetoothAdapter!!.disable()
                    }
                }

                444 -> {
                    if (bluetoothAdapter != null) {
                        if (!bluetoothAdapter!!.isEnabled) {
                            bluetoothAdapter!!.enable()
                        }
                    }
                }

                555 -> {
                    if (bluetoothAdapter != null) {
                        if (bluetoothAdapter!!.isEnabled) {
                            bluetoothAdapter!!.disable()
                        }
                    }
                }
            }
        }
    }


    /**
     * Any LOCATION_MODE other than OFF counts as enabled. A read failure is logged and reported as
     * disabled, so the icon then shows the off state.
     */
    fun isLocationEnabled(): Boolean {
        return try {
            val locationMode =
                Settings.Secure.getInt(requireActivity().contentResolver, Settings.Secure.LOCATION_MODE)
            locationMode != Settings.Secure.LOCATION_MODE_OFF
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Cancels the icon task but leaves the field set. The unregister pairs with the register in
     * initView.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        bluetoothIconTimer?.cancel()
    }

    /**
     * Cached views belong to the destroyed hierarchy. Clearing the cache stops findViewCached from
     * returning them after the view is recreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: HomeTabEvent) {
    }

    /**
     * Hiding and showing through fragment transactions does not call onResume, so the icons and
     * the reward preload are refreshed here when the fragment becomes visible again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            if (isLocationEnabled()) {
                (findViewCached(AppR.id.location_icon) as ImageView).setImageResource(R.mipmap.save_location_open)
            } else {
                (findViewCached(AppR.id.location_icon) as ImageView).setImageResource(R.mipmap.save_location_off)
            }
            // The Bluetooth refresh is skipped when the icon view is not found, and any exception,
            // such as one from a null adapter, is swallowed.
            try {
                if (findViewCached(AppR.id.lanya_icon) != null) {
                    if (bluetoothAdapter!!.isEnabled) {
                        (findViewCached(AppR.id.lanya_icon) as ImageView).setImageResource(R.mipmap.save_bluetooth_open)
                    } else {
                        (findViewCached(AppR.id.lanya_icon) as ImageView).setImageResource(R.mipmap.save_bluetooth_off)
                    }
                }
            } catch (e: Exception) {
            }
            // 重新加载激励视频广告（如果需要）
            loadRewardAd()
        } else {
            // Nulled after cancel so startBluetoothIconTimer can create a fresh timer next time.
            if (bluetoothIconTimer != null) {
                bluetoothIconTimer!!.cancel()
                bluetoothIconTimer = null
            }
        }
    }

    /**
     * Without forwarding to EasyPermissions, onPermissionsGranted and onPermissionsDenied never
     * run for the requests that toggleBluetooth makes.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * Icons are refreshed on every resume. The Bluetooth branch needs bluetoothAdapter already
     * assigned by initView.
     */
    override fun onResume() {
        super.onResume()
        if (isLocationEnabled()) {
            (findViewCached(AppR.id.location_icon) as ImageView).setImageResource(R.mipmap.save_location_open)
        } else {
            (findViewCached(AppR.id.location_icon) as ImageView).setImageResource(R.mipmap.save_location_off)
        }
        if (bluetoothAdapter!!.isEnabled) {
            (findViewCached(AppR.id.lanya_icon) as ImageView).setImageResource(R.mipmap.save_bluetooth_open)
        } else {
            (findViewCached(AppR.id.lanya_icon) as ImageView).setImageResource(R.mipmap.save_bluetooth_off)
        }
    }


    /**
     * The event is posted before any setting changes. A mode string that matches no branch,
     * including the empty default of jumpTarget and pendingMode, only refreshes the list and
     * posts. Timeouts are passed in milliseconds: 60 * 1000 is 60000 for 常规模式.
     */
    fun switchMode(mode: String) {
        itemAdapter?.setData(modeItems)
        itemAdapter?.notifyDataSetChanged()
        if (selectedItem != null) {
            EventBus.getDefault().post(ModeChangeEvent(selectedItem!!))
        }
        when (mode) {
            "常规模式" -> {
                toggleBluetooth(333)
                setScreenOffTime(60 * 1000)
            }

            "睡眠模式" -> {
                toggleBluetooth(333)
                setScreenOffTime(30 * 1000)
            }
            "超长待机" -> {
                toggleBluetooth(333)
                setScreenOffTime(15 * 1000)
            }

            "初始模式" -> {
                // 444 turns Bluetooth on only if it is off and 555 turns it off only if it is on,
                // so the snapshot state is restored without flipping an adapter that already
                // matches.
                if (saveMode.isBluetoothIsOpen) {
                    toggleBluetooth(444)
                } else {
                    toggleBluetooth(555)
                }
                // A snapshot of 0 means the read failed in initView, so the timeout is left alone
                // instead of being written as 0.
                if (saveMode.getScreenOffTime() > 0) {
                    setScreenOffTime(saveMode.getScreenOffTime())
                }
            }
        }
    }

    // 设置熄屏时间
    fun setScreenOffTime(timeout: Int) {
        // Without WRITE_SETTINGS, Settings.System.putInt throws a SecurityException. It is printed
        // and swallowed here, so the call silently has no effect.
        try {
            Settings.System.putInt(
                requireActivity().contentResolver,
                Settings.System.SCREEN_OFF_TIMEOUT,
                timeout
            )
        } catch (e: Exception) {
            // 设置异常处理
            e.printStackTrace()
        }
    }

    /**
     * A task is created only when none exists, so repeated Bluetooth actions share one.
     * ChargeProgressTask gets 2000L and a TimerTask that sends message 1 to statusHandler, which
     * moves the icon update onto the handler's looper.
     */
    fun startBluetoothIconTimer() {
        if (bluetoothIconTimer == null) {
            bluetoothIconTimer =
                ChargeProgressTask(
                    2000L,
                    object : TimerTask() {
                        override fun run() {
                            statusHandler.sendEmptyMessage(1)
                        }
                    }
                )
            bluetoothIconTimer!!.start()
        }
    }

    // 自动亮度
    fun enableAutoBrightness(fragment: PowerSaveFragment?) {
        // Writes only when the mode is manual, so nothing is written if it is already automatic. A
        // missing setting is logged and nothing changes.
        try {
            val mode = Settings.System.getInt(
                fragment!!.requireActivity().contentResolver,
                Settings.System.SCREEN_BRIGHTNESS_MODE
            )
            if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
                Settings.System.putInt(
                    fragment.requireActivity().contentResolver,
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
                )
            }
        } catch (e: Settings.SettingNotFoundException) {
            e.printStackTrace()
        }
    }

    // 手动亮度
    fun setManualBrightness(fragment: PowerSaveFragment?, brightness: Int) {
        // Switches to manual first, because in automatic mode the system manages the brightness
        // level. The value is then written as passed, with no scaling against maxScreenBrightness,
        // even if the mode read failed.
        try {
            val mode = Settings.System.getInt(
                fragment!!.requireActivity().contentResolver,
                Settings.System.SCREEN_BRIGHTNESS_MODE
            )
            if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                Settings.System.putInt(
                    fragment.requireActivity().contentResolver,
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL
                )
            }
        } catch (e: Settings.SettingNotFoundException) {
            e.printStackTrace()
        }
        Settings.System.putInt(
            fragment!!.requireActivity().contentResolver,
            Settings.System.SCREEN_BRIGHTNESS,
            brightness
        )
    }

    // 熄屏时间
    fun applyScreenOffTimeout(powerSaveFragment: PowerSaveFragment, timeoutMs: Int) {
        // Milliseconds, as in setScreenOffTime: 15 s is 15000.
        powerSaveFragment.setScreenOffTime(timeoutMs)
    }

    /**
     * A new popup is built only when none exists or the previous one has status Dismiss, so taps
     * while one is open don't stack popups. The popup's listener is a
     * BrightnessVolumeSelectListener bound to this fragment.
     */
    fun showSettingPopup() {
        if (popupView == null || popupView!!.popupStatus == l.o.b.d.e.Dismiss) {
            val activity = requireActivity()
            // 创建自定义 Popup
            val customPopup = SettingCutomPopup(activity)
            customPopup.listener = BrightnessVolumeSelectListener(this)
            val popupInfo = l.o.b.c.g_2()
            requireActivity()
            popupInfo.o = false
            popupInfo.c = false
            popupInfo.a = true
            popupInfo.b = true
            customPopup.popupInfo = popupInfo
            // 显示 Popup：未在显示或消失中时，切换为显示状态并投递到内容视图
            val showing = l.o.b.d.e.Showing
            val popupActivity = customPopup.activity
            // Skipped entirely if the activity is gone or finishing. The status is set to Showing
            // before the post, so a second call made before the post runs sees Showing and does
            // not post again. Posting to the content view defers the show until the current
            // message finishes.
            if (popupActivity != null && !popupActivity.isFinishing) {
                val info = customPopup.popupInfo
                    ?: throw IllegalArgumentException("popupInfo is null, if your popup object is reused, do not set isDestroyOnDismiss(true) !")
                val status = customPopup.popupStatus
                if (status != showing && status != l.o.b.d.e.Dismissing) {
                    customPopup.popupStatus = showing
                    val dialog = customPopup.dialog
                    if (info.L || dialog == null || !dialog.isShowing) {
                        popupActivity.window.decorView.findViewById<View>(android.R.id.content)
                            .post(l.o.b.c.a_2(customPopup))
                    }
                }
            }
            // 赋值给 popupView，以便在需要时进行控制
            popupView = customPopup
        }
    }

    /**
     * Null-safe, so nothing happens if no reward dialog has been set.
     */
    fun dismissRewardDialog(view: View) {
        rewardDialog?.dismiss()
    }

    /**
     * If the cached ad is ready and ads are enabled, the video is shown and the mode switch is
     * left to the listener's onClosed, which uses jumpTarget. Otherwise pendingMode is applied
     * right away. In every case the reward dialog is dismissed afterwards.
     */
    fun showRewardVideo(view: View) {
        if (RewardVideoState.rewardAd != null && RewardVideoState.rewardAd!!.getMediationManager() != null &&
            RewardVideoState.rewardAd!!.getMediationManager().isReady
        ) {
            if (AppState.adEnabled) {
                val activity = requireActivity()
                RewardVideoState.rewardAmount = 2
                if (RewardVideoState.rewardAd == null) {
                    Log.i("TTMediationSDK", "请先加载广告或等待广告加载完毕后再调用show方法")
                }
                val ad = RewardVideoState.rewardAd
                // Rechecks readiness through a local so the show path works on one non-null
                // reference.
                if (ad != null && ad.getMediationManager().isReady()) {
                    ad.setRewardAdInteractionListener(
                        RewardVideoInteraction(
                            ad
                        )
                    )
                    ad.showRewardVideoAd(activity)
                }
            } else {
                switchMode(pendingMode)
            }
        } else {
            switchMode(pendingMode)
        }
        rewardDialog?.dismiss()
    }
    /**
     * jumpTarget is the mode applied by onClosed after the video, and pendingMode is the mode
     * applied at once when no video is shown. Both start empty, which switchMode ignores, so the
     * caller sets them before showRewardVideo.
     */
    var jumpTarget: String = ""
    var pendingMode: String = ""
    /**
     * Does nothing when RewardVideoState already holds a ready ad, so the repeat calls from
     * initView and onHiddenChanged don't reload it. Otherwise the shared listener and activity are
     * replaced with this fragment's, even when ads are disabled.
     */
    fun loadRewardAd() {
        // 如果 ad 不存在、mediationManager 为 null 或未就绪，初始化并加载广告
        if (RewardVideoState.rewardAd == null || RewardVideoState.rewardAd!!.getMediationManager() == null ||
            !RewardVideoState.rewardAd!!.getMediationManager().isReady
        ) {

            // 激励视频加载回调监听

            val listener = object : RewardListener {
                // Caching, a video error and a load error all end in the same state: text "确认切换"
                // and the button enabled with a green background. The user can therefore proceed
                // whether or not a video is available.
                override fun onCached() {
                    confirmText?.setText("确认切换")
                    confirmButton?.setEnabled(true)
                    confirmButton?.setBackgroundResource(R.drawable.bg_gradient_leep_green)
                    Log.e("tttt", "onLoadSuccess:")

                }

                override fun onVideoError(code:Int) {
                    // 广告播放错误提示
                    Log.e("tttt", "onShowError:"+code)
                    // 确认按钮的文字为确认切换
                    confirmText?.setText("确认切换")
                    confirmButton?.setEnabled(true)
                    confirmButton?.setBackgroundResource(R.drawable.bg_gradient_leep_green)
                }

                override fun onRewardArrived() {
                    Log.e("tttt", "onEarnRewards:")
                }

                override fun onLoadError() {
                    // 广告加载错误提示
                    Log.e("tttt", "onLoadError:")
                    // 确认按钮的文字为确认切换
                    confirmText?.setText("确认切换")
                    confirmButton?.setEnabled(true)
                    confirmButton?.setBackgroundResource(R.drawable.bg_gradient_leep_green)
                }

                // Closing the video performs the switch with jumpTarget, so it must be set before
                // the video is shown.
                override fun onClosed(code: Int) {
                    Log.e("tttt", "showVideoClosed:"+code+"当前跳转："+jumpTarget)
                    switchMode(jumpTarget)
                }
            }
            val activity = requireActivity()
            RewardVideoState.mListener = listener
            RewardVideoState.activity = activity

            // 加载广告的逻辑
            if (AppState.adEnabled) {
                // The actual load runs only when ads are enabled. Its results go to a new
                // RewardVideoLoadListener, and the request event is reported right after the load
                // is issued, before it completes.
                Log.e("TTMediationSDK", "激励预加载！")
                RewardVideoState.showOnCached = false
                val mTTAdNative: TTAdNative =
                    TTAdSdk.getAdManager().createAdNative(RewardVideoState.activity)
                // The slot's reward amount of 2000 is separate from the
                // RewardVideoState.rewardAmount of 2 set in showRewardVideo.
                val adSlot = AdSlot.Builder().setCodeId("YOUR_REWARD_CODE_ID") // 广告位ID
                    .setUserID("rewardTestId") // 用户id,必传参数
                    .setOrientation(TTAdConstant.VERTICAL) // 设置期望视频播放的方向（竖屏）
                    .setMediationAdSlot(
                        MediationAdSlot.Builder().setRewardAmount(2000) // 奖励的数量
                            .setRewardName("rewardname") // 奖励的名称
                            .setBidNotify(true).build()
                    )
                    .build()
                mTTAdNative.loadRewardVideoAd(adSlot, RewardVideoLoadListener())
                AppReporter.reportAdEvent(
                    "request",
                    "GroMore",
                    "YOUR_REWARD_CODE_ID",
                    "jilivoid",
                    "",
                    "iapp"
                )
            }
        }
    }

    /**
     * Clears the same cache that onDestroyView clears.
     */
    override fun clearViewCache() {
        viewCache.clear()
    }

    override fun getLayoutId(): Int {
        return R.layout.rysd_ui_fragment_power
    }

    // 先查缓存，未命中时从根视图查找并缓存
    fun findViewCached(id: Int): View? {
        // Only non-null views are stored. A miss, because there is no root view yet or no view
        // with that id, returns null without caching and is looked up again next time.
        var view = viewCache[id]
        if (view == null) {
            view = getView()?.findViewById<View>(id) ?: return null
            viewCache[id] = view
        }
        return view
    }
}
