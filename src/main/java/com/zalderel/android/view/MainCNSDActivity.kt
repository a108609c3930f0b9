/*
 * Hosts the main screen. It builds a three-page navigation graph in code, wires the bottom bar to
 * it, and switches pages on HomeTabEvent posts. On the first init of the process, it either shows
 * a blocking device-error dialog or, on first open, starts the ad SDK and requests permissions
 * after a delay. Once permissions are granted, it sends an activation request with device
 * identifiers, using cached start data or START_DATA. initView registers EventBus, a receiver and
 * an RxBus observer, and onDestroy releases all three.
 */
package com.zalderel.android.view

import ads.video.FullScreenVideoListener
import app.ads.video.InterstitialState
import app.ads.video.RewardVideoState
import app.ads.video.SplashAdLoader
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Process
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.MenuItem
import android.widget.Toast
import androidx.navigation.NavController
import androidx.navigation.NavGraph
import androidx.navigation.NavGraphNavigator
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.setupWithNavController
import app.AppState
import app.api.ApiClient
import app.core.AppReporter
import app.core.AppResumeHelper
import app.core.CustomFragmentNavigator
import app.core.DeviceIds
import app.core.DeviceStateUtils
import app.core.PermissionInterceptor
import app.core.PlainResponseObserver
import app.core.PreferenceHelper
import app.core.ReceiverHelper
import app.core.RxBus
import app.event.HomeTabEvent
import app.sdk.SdkInitializer
import app.ui.AppWidgetObserver
import app.ui.EmptyAdListener
import app.ui.EventBusForwarder
import app.ui.SplashListener
import app.power.fragment.ChargingFragment
import app.power.fragment.PowerSaveFragment
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot
import com.zalderel.android.App
import com.zalderel.android.base.BaseActivity
import com.zalderel.android.bean.ActivateBean
import com.zalderel.android.bean.ResponseBase
import com.zalderel.android.bean.StartRet
import com.zalderel.android.view.fragment.HomeFragment
import com.chaonengshengdian.com.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.common.CommonUtils
import lib.permission.PermissionListener
import lib.permission.PermissionRequest
import lib.permission.PermissionUtils
import lib.permission.Permissions
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainCNSDActivity : BaseActivity() {
    /**
     * A public field, because onNavItemSelected in the companion reads it through the activity
     * parameter.
     */
    val logTag = "MainActivity_TAG"
    /**
     * Starts at 0, so the first back press always shows the exit hint.
     */
    private var lastBackPressTime = 0L
    override fun getLayoutId() = R.layout.rysd_ui_activity_main
    /**
     * Set in initView. If the host fragment is missing, initView returns early, and
     * getNavController and onMessageEvent then throw UninitializedPropertyAccessException.
     */
    private lateinit var navController: NavController
    private var widgetObserver: AppWidgetObserver? = null

    override fun initView() {
        //注册Eventbus
        EventBus.getDefault().register(this)
        ReceiverHelper.register(this)
        // EventBus and the receiver are already registered before this early return, so onDestroy
        // still has them to release.
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment? ?: return
        navController = navHostFragment.navController
        //Setup custom navigator
        val fragmentNavigator = CustomFragmentNavigator(this, navHostFragment.childFragmentManager, navHostFragment.id)

        navController.apply {
            // The navigator is registered before the graph is built, because every destination
            // below is created by it.
            navigatorProvider.addNavigator(fragmentNavigator)
        }

        //Setup navigation graph
        val navGraph = NavGraph(NavGraphNavigator(navController.navigatorProvider))
        fragmentNavigator.createDestination().apply {
            id = R.id.fragment_page_1_id
            setClassName(HomeFragment::class.java.canonicalName)
            label = resources.getString(R.string.title_dashboard)
        }.also {navGraph.addDestination(it)}
        fragmentNavigator.createDestination().apply {
            id = R.id.fragment_page_2_id
            setClassName(ChargingFragment::class.java.canonicalName)
            label = resources.getString(R.string.title_home)
        }.also {navGraph.addDestination(it)}
        fragmentNavigator.createDestination().apply {
            id = R.id.fragment_page_3_id
            setClassName(PowerSaveFragment::class.java.canonicalName)
            label = resources.getString(R.string.title_home)
        }.also { navGraph.addDestination(it) }

        // Page 1 (HomeFragment) is shown first.
        navGraph.setStartDestination(R.id.fragment_page_1_id)

        navController.graph = navGraph

        val bottomNavigationView = findViewById<BottomNavigationView>(R.id.bottom_navigation)
        bottomNavigationView?.setupWithNavController(navController)
        // This listener replaces the one that setupWithNavController installed, so all tab taps go
        // through onNavItemSelected.
        bottomNavigationView.setOnNavigationItemSelectedListener {
            return@setOnNavigationItemSelectedListener onNavItemSelected(this, navController,it)
        }

        // The Disposable is kept so that onDestroy can stop delivery. Events are handled on the
        // main thread.
        widgetObserver = RxBus.events.observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(AppWidgetObserver(this))

        // onNavItemSelected builds its ad loader from InterstitialState.currentActivity, so this
        // must be set before any tab tap.
        InterstitialState.currentActivity = this
        InterstitialState.mListener = EmptyAdListener()

        // A stored ban_status of "1" shows the dialog on every start, apart from the first-init
        // block below. A missing value defaults to "0".
        if (PreferenceHelper.getInstance().getString("ban_status", "0") == "1") {
            showDeviceErrorDialog()
        }

        // The flag is cleared on entering the block, so the block runs once per process.
        if (AppState.isFirstInit) {
            AppState.isFirstInit = false

            //设备异常，提示该设备不可用
            if (AppState.isDeviceError) {
                showDeviceErrorDialog()
            } else {
                if (AppState.isFirstOpen) {
                    val brand = Build.BRAND
                    val isHuaWei = TextUtils.equals(brand.lowercase(), "huawei") || TextUtils.equals(brand.lowercase(), "honor")
                    //华为或者荣耀
                    if (isHuaWei) {
                        // isAdDelay is only logged here. Both branches then request permissions in
                        // the same way.
                        val isDelay = AppState.isAdDelay

                        Log.i("AppLog", "is_adDelay=" + isDelay)
                        if (AppState.isFirstOpen) {
                            requestPermissions()
                        }
                    } else {
                        if (AppState.isFirstOpen) {
                            requestPermissions()
                        }
                    }

                    RewardVideoState.mListener = EventBusForwarder()
                    RewardVideoState.activity = this
                    // The literal "CSJ" never equals "HUAWEI", so this condition always holds and
                    // the SDK starts whatever adSwitch is. Any exception is swallowed so that the
                    // screen still opens.
                    if (!("CSJ" == "HUAWEI" && AppState.adSwitch == "0")) {
                        try {
                            SdkInitializer.init(App.application)
                            SdkInitializer.start()
                        } catch (e: Exception) {
                        }
                    }
                }

            }

        }

        //预加载开屏广告
        // The inner check repeats this one. kp_yyn_time records when the splash preload was
        // started.
        if (AppState.isFirstOpen) {
            Log.d(logTag, "SplashTwoActivity 预加载开屏: ")
            //更新预加载上次时间
            PreferenceHelper.getInstance().putLong("kp_yyn_time", System.currentTimeMillis())
            SplashAdLoader.activity = this
            SplashAdLoader.listener = SplashListener(this)
            if (AppState.isFirstOpen) {
                SplashAdLoader.load()
            }
        }
    }

    fun getNavController(): NavController {
        return navController
    }

    private fun requestPermissions() {
        val perms = arrayOf(AppState.PermissionType.WRITE_EXTERNAL.permission, AppState.PermissionType.READ_EXTERNAL.permission, AppState.PermissionType.READ_PHONE.permission, AppState.PermissionType.LOCATION.permission, AppState.PermissionType.FINE_LOCATION.permission)
        // Handler() with no argument binds to the calling thread's looper, here the main one, so
        // the request runs on the UI thread one second later.
        Handler().postDelayed({
            checkPermissionsAndActivate(this, perms)
        }, 1000)
    }


    fun showDeviceErrorDialog() {
        val dialog = AlertDialog.Builder(this)
            .setMessage("设备异常！！")
            .setPositiveButton("确定") { dialogInterface, which -> exitProcess(dialogInterface, which) }
            .create()
        // The dialog cannot be cancelled, and the key listener consumes the search key, so the
        // button is the only way out, and it kills the process.
        dialog.setCancelable(false)
        dialog.setOnKeyListener { dialogInterface, keyCode, event -> onDialogKey(dialogInterface, keyCode, event) }
        dialog.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the receiver set up by ReceiverHelper.register in initView, and the bus
        // subscriptions made there.
        ReceiverHelper.context.unregisterReceiver(ReceiverHelper.receiver)
        EventBus.getDefault().unregister(this)
        // Null-checked because initView can return before the observer is created.
        widgetObserver?.dispose()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            // A press more than 5000 ms after the last hint shows the hint again; a press within
            // that time sends the task to the back instead of finishing. Example: hint at t=0, a
            // press at 3000 moves the task back, and a press at 6000 shows a new hint.
            if (System.currentTimeMillis() - lastBackPressTime > 5000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_LONG).show()
                lastBackPressTime = System.currentTimeMillis()
            } else {
                moveTaskToBack(true)
            }
            // Back key-down events are always consumed here, so the activity is never finished by
            // the back key.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: HomeTabEvent) {
        // Type 1 opens page 2 and type 2 opens page 3. Other types are ignored, including the 3
        // that onNavItemSelected posts. A destination that cannot be reached is swallowed without
        // navigating.
        when (event.type) {
            1 -> {
                try {
                    getNavController().navigate(R.id.fragment_page_2_id)
                } catch (e: IllegalArgumentException) {
                }
            }

            2 -> {
                try {
                    getNavController().navigate(R.id.fragment_page_3_id)
                } catch (e: IllegalArgumentException) {
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        AppResumeHelper.onResume()
    }


    companion object {
        /** The built-in start data, used while no start_response_data is cached. */
        const val START_DATA =
            "{\"id\":1,\"upgrade\":\"1.0.0\",\"app_id\":\"YOUR_APP_ID\",\"pkg_name\":\"com.chaonengshengdian.com\",\"app_name\":\"超能省电\",\"ad_switch\":0,\"ad_delay\":0,\"ad_chain\":\"[{\\\"adType\\\":2,\\\"interval\\\":10,\\\"number\\\":999},{\\\"adType\\\":1,\\\"interval\\\":30,\\\"number\\\":999},{\\\"adType\\\":1,\\\"interval\\\":100,\\\"number\\\":999},{\\\"adType\\\":2,\\\"interval\\\":120,\\\"number\\\":999},{\\\"adType\\\":2,\\\"interval\\\":180,\\\"number\\\":999},{\\\"adType\\\":1,\\\"interval\\\":180,\\\"number\\\":999}]\",\"click_trigger\":0,\"close_rate\":100,\"check_flag\":0,\"force_upgrade\":null,\"download_link\":null}"

        private fun onDialogKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
            // Returning true consumes only KEYCODE_SEARCH. Back is already blocked by
            // setCancelable(false).
            return keyCode == KeyEvent.KEYCODE_SEARCH
        }

        private fun exitProcess(dialog: DialogInterface, which: Int) {
            // Ends the whole process at once, not just this activity.
            Process.killProcess(Process.myPid())
        }

        /**
         * Posts HomeTabEvent(3), may preload a full-screen ad on first open, and then navigates to
         * the tapped item. It returns false when the id has no destination, so the bar leaves the
         * selection unchanged.
         */
        private fun onNavItemSelected(activity: MainCNSDActivity,navController: NavController, menu: MenuItem): Boolean {
            EventBus.getDefault().post(HomeTabEvent(3))
            if (AppState.isFirstOpen) {
                val currentTime = System.currentTimeMillis()
                val lastTime = PreferenceHelper.getInstance().getLong("chaping_yyn_time")
                Log.i(activity.logTag," showAdCp 进来了")
                //距上次预加载超过30秒
                if (currentTime - lastTime > 30000) {
                    PreferenceHelper.getInstance().putLong("chaping_yyn_time", currentTime)
                    // showOnCached is set even when the ad branch below does not run.
                    InterstitialState.showOnCached = true

                    // "CSJ" never equals "BAIDU", so the ad switch decides, as in FullScreenVideoLoader.
                    if (AppState.adEnabled || "CSJ" == "BAIDU") {
                        //开始预加载穿山甲广告
                        val adNative = TTAdSdk.getAdManager()
                            .createAdNative(InterstitialState.currentActivity)
                        // The full-screen ad is requested with FullScreenVideoListener as the
                        // callback. The load is not awaited here.
                        adNative
                            .loadFullScreenVideoAd(
                                AdSlot.Builder().setCodeId("YOUR_AD_CODE_ID")
                                    .setOrientation(TTAdConstant.VERTICAL).setUserID("user123")
                                    .setMediationAdSlot(
                                        MediationAdSlot.Builder()
                                            .setMuted(false)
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
                                    )
                                    .build(),
                                FullScreenVideoListener()
                            )
                        // The request report is sent right after the load starts, not when it
                        // completes.
                        AppReporter.report(
                            "request",
                            "GroMore",
                            "YOUR_AD_CODE_ID",
                            "chaping",
                            "",
                            "iapp"
                        )

                    }
                }
            }

            // currentDestination!! throws if nothing is shown yet. An inclusive popUpTo removes
            // the current page so that tabs do not stack, and singleTop avoids a second copy of
            // the same page.
            val options = NavOptions.Builder()
                .setPopUpTo(navController.currentDestination!!.id, true)
                .setLaunchSingleTop(true)
                .build()

            return try {
                navController.navigate(menu.itemId, null, options)
                true
            } catch (e: IllegalArgumentException) {
                false
            }
        }


        /**
         * On grant, picks the start data from the preference cache or START_DATA. If that data has
         * an appId, it sends the activation body on the io scheduler and delivers the result to
         * PlainResponseObserver on the main thread.
         */
        private fun checkPermissionsAndActivate(activity: MainCNSDActivity, permissions: Array<String>){
            //申请动态权限；已全部授予时 request 直接回调授权
                PermissionRequest(activity).apply {
                    this.setPermissions(PermissionUtils.asArrayList(Permissions.Group.DEFAULT))
                    this.interceptor = PermissionInterceptor()
                    this.request(object : PermissionListener {
                        // Activation runs even when isAllGranted is false, as long as this
                        // callback fires.
                        override fun onPermissionGranted(
                            permissions: MutableList<String>,
                            isAllGranted: Boolean,
                        ) {
                            //授权后进行激活
                            val gson = Gson()

                            var startResponseData = PreferenceHelper.getInstance().getString("start_response_data")
                            // A missing cache entry becomes empty, so the check below falls back
                            // to START_DATA.
                            if (startResponseData == null) startResponseData = ""
                            val startRet: StartRet
                            if (!TextUtils.isEmpty(startResponseData)) {
                                startRet = gson.fromJson(startResponseData, StartRet::class.java)
                            } else {
                                //相应初始化启动接口的信息
                                startRet = gson.fromJson(START_DATA, StartRet::class.java)
                            }


                            Log.i("AppLog", "okhttp成功  -----" + "startRet.appId=" + startRet.appId)
                            // Activation is skipped entirely when appId is null.
                            startRet.appId?.let {
                                var openUUID = ""
                                // A null or empty OpenUdid is sent as an empty string.
                                if (!TextUtils.isEmpty(DeviceIds.getOpenUdid(activity))) {
                                    openUUID = DeviceIds.getOpenUdid(activity)!!
                                }
                                val map = CommonUtils.newHashMap("appId", startRet.appId.toString())
                                map["djId"] = DeviceStateUtils.getDjid()
                                map["openUdid"] = openUUID
                                map["imei"] = DeviceIds.getImei(activity)
                                map["meid"] = DeviceIds.getMeid(App.application)
                                //激活接口
                                val observable: Observable<ResponseBase<ActivateBean>> = ApiClient.ApiProvider.client.apiService?.activate(
                                    Gson().toJson(map).toRequestBody("application/json".toMediaTypeOrNull())
                                )!!
                                val observer = PlainResponseObserver()
                                observable.subscribeOn(Schedulers.io())
                                    .unsubscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .retry(0L)
                                    .subscribe(observer)
                            }
                        }

                        // Denial does nothing, so no activation is sent in this run.
                        override fun onPermissionDenied(
                            permissions: MutableList<String>,
                            doNotAskAgain: Boolean,
                        ) {}
                    })
                }
        }
    }
}
