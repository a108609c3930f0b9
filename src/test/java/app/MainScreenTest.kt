/*
 * Checks the main screen: bottom tab switching, the device-error dialog, the back key, power
 * broadcasts, Home's battery readout and charging ring, the permission badge, Home's row links and
 * the charging tab. setUp resets the AppState flags and the battery to discharging before each
 * test, and each test builds its own main screen with AppStarter. Battery changes reach the
 * screens through AppStarter.battery and the BatteryManager status property. RxBus carries
 * ChargeElectricityEvent codes, where 888 follows a plug-in and 999 an unplug. Timers run on real
 * threads, so tick() sleeps in real time and then idles.
 */
package app

import android.Manifest
import android.app.*
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.os.*
import android.provider.Settings
import android.view.*
import android.widget.*
import app.AppStarter.appOp
import app.AppStarter.idle
import app.AppStarter.select
import app.AppStarter.tab
import app.core.PreferenceHelper
import app.core.RxBus
import app.event.ChargeElectricityEvent
import app.event.HomeTabEvent
import com.chaonengshengdian.com.R
import com.zalderel.android.view.activity.*
import com.zalderel.android.view.fragment.HomeFragment
import com.zalderel.android.widgets.MobileOrWifiDataAppWidget
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Unlike the detail tests, these tests do not destroy every main screen they build.
 */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = PreferenceHelper.getInstance()

    @Before
    fun setUp() {
        // A device-error flag or a first-run flag left over from another test would change what
        // startMain shows, so all three are reset here.
        AppState.isFirstInit = false
        AppState.isDeviceError = false
        AppState.adSwitch = "0"
        status(BatteryManager.BATTERY_STATUS_DISCHARGING)
        AppStarter.battery()
    }

    /** The charging state as BatteryManager reports it (Home reads it there). */
    private fun status(s: Int) =
        shadowOf(app.getSystemService(BatteryManager::class.java)).setIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS, s)

    /**
     * Enables or disables all of the app's notifications at once. The permission badge counts the
     * disabled state as an unmet item.
     */
    private fun notifications(on: Boolean) = shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(on)

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    private fun texts(v: View, vararg ids: Int) = ids.map { text(v, it) }

    /**
     * Returns null when nothing was started, which lets assertEquals report a missing launch
     * instead of throwing.
     */
    private fun started(main: Activity) = shadowOf(main).nextStartedActivity?.component?.className

    /**
     * Compares the resource a background was inflated from, not the color it draws.
     */
    private fun bg(v: View) = shadowOf(v.background).createdFromResId

    /** Lets the ring's timer (java.util.Timer, 1 s) step. */
    private fun tick() {
        // 2.1 s of real time lets the 1 s timer fire at least once. idle() then runs what it
        // posted to the main thread.
        Thread.sleep(2100)
        idle()
    }

    @Test
    fun bottomNavigationAndHomeTabEventsSwitchTabs() {
        val main = AppStarter.startMain().get()
        select(main, R.id.fragment_page_2_id)
        val home = tab(main, R.id.fragment_page_1_id)
        assertFalse(home.isShown)
        assertTrue(tab(main, R.id.fragment_page_2_id).isShown)
        select(main, R.id.fragment_page_1_id)
        assertTrue(home.isShown)

        // The event's index counts pages from 0: 2 shows the third page and 1 shows the second.
        EventBus.getDefault().post(HomeTabEvent(2))
        idle()
        assertTrue(tab(main, R.id.fragment_page_3_id).isShown)
        EventBus.getDefault().post(HomeTabEvent(1))
        idle()
        assertTrue(tab(main, R.id.fragment_page_2_id).isShown)
        assertFalse(tab(main, R.id.fragment_page_3_id).isShown)
    }

    @Test
    fun storedBanOrDeviceErrorShowsTheDeviceErrorDialog() {
        // A stored ban status of "1" alone is enough to show the dialog on start.
        prefs.putString("ban_status", "1")
        AppStarter.startMain()
        assertEquals("设备异常！！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        prefs.putString("ban_status", "0")
        // Clears the first dialog, so the next check cannot pass on the stale one.
        ShadowAlertDialog.reset()
        // The second path is the first-run flag together with a device error, while the stored ban
        // status is "0".
        AppState.isFirstInit = true
        AppState.isDeviceError = true
        AppStarter.startMain()
        assertEquals("设备异常！！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
    }

    @Test
    fun backShowsHintThenSendsTaskBack() {
        val main = AppStarter.startMain().get()
        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        // The first back key only shows the hint, and the task stays in front.
        main.dispatchKeyEvent(back)
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(shadowOf(main).isTaskMovedToBack)
        // A second back, sent right after, moves the task to the back.
        main.dispatchKeyEvent(back)
        assertTrue(shadowOf(main).isTaskMovedToBack)
    }

    @Test
    fun powerPlugAndUnplugPostChargeEventsAndRecordTheDay() {
        val controller = AppStarter.startMain()
        val codes = ArrayList<Int>()
        // Collects only charge events from RxBus. Other event types pass through unrecorded.
        val sub = RxBus.events.subscribe { if (it is ChargeElectricityEvent) codes.add(it.code) }
        fun send(action: String) { app.sendBroadcast(Intent(action)); idle() }
        send(Intent.ACTION_POWER_CONNECTED)
        send(Intent.ACTION_POWER_DISCONNECTED)
        // A plug-in posts 888 and an unplug posts 999, in the order of the broadcasts.
        assertEquals(listOf(888, 999), codes)
        // One connect records today once, unpadded as yyyy-M-d, in a JSON array under
        // phone_charging_records.
        assertEquals("[\"${SimpleDateFormat("yyyy-M-d").format(Date())}\"]", prefs.getString("phone_charging_records"))
        controller.pause().stop().destroy()
        // After destroy, a new broadcast adds no code, so the receiver no longer handles power
        // broadcasts.
        send(Intent.ACTION_POWER_CONNECTED)
        assertEquals(listOf(888, 999), codes)
        sub.dispose()
    }

    @Test
    fun closingMainEndsItsTimersAndSubscriptions() {
        // With the Bluetooth permissions already granted, the tap below switches Bluetooth
        // directly and asks for nothing.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE,
            Manifest.permission.BLUETOOTH_CONNECT)
        val controller = AppStarter.startMain()
        val main = controller.get()
        // Home is a child fragment of the nav host, tagged with its menu id as a string. The
        // reference is kept so its handler can be checked after destroy.
        val home = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
            .childFragmentManager.findFragmentByTag(R.id.fragment_page_1_id.toString()) as HomeFragment
        select(main, R.id.fragment_page_3_id)
        // Switching Bluetooth starts the power tab's icon timer; the screen closes with it running.
        tab(main, R.id.fragment_page_3_id).findViewById<View>(R.id.lykg_ll).performClick()
        controller.pause().stop().destroy()
        assertFalse(EventBus.getDefault().isRegistered(main))
        // A plug-in event sent after destroy must not restart the ring.
        RxBus.subject.onNext(ChargeElectricityEvent(888))
        Thread.sleep(2500)
        // Message 2 on the progress handler is not queued, even 2.5 s after the event.
        assertFalse(home.progressHandler.hasMessages(2))
        idle()
    }

    @Test
    fun homeShowsTheBatteryAndStepsTheChargingRing() {
        // Low charge on USB: the bar uses the orange drawable, and the health row shows the
        // overheat label.
        AppStarter.battery(level = 15, health = BatteryManager.BATTERY_HEALTH_OVERHEAT, plugged = BatteryManager.BATTERY_PLUGGED_USB)
        status(BatteryManager.BATTERY_STATUS_CHARGING)
        val main = AppStarter.startMain().get()
        val home = tab(main, R.id.fragment_page_1_id)
        val bar = home.findViewById<ProgressBar>(R.id.progressBar)
        val ring = home.findViewById<ProgressBar>(R.id.chargingProgressBar)
        // Standby endurance scales with the remaining charge: 760 mAh gives 227 min on the details
        // screen, so 150 mAh gives 44 min and 450 mAh gives 134 min (2小时14分钟), with the minutes
        // truncated.
        assertEquals(listOf(Build.MODEL.uppercase(), "15%", "过热", "31℃", "0小时44分钟", "充电中"), texts(home,
            R.id.home_tv_device_name, R.id.tvBatteryPercent, R.id.home_iv_health_state, R.id.home_tv_current_temperature,
            R.id.home_tv_endurance_time, R.id.tv_battery_charge_state))
        assertEquals(R.drawable.shape_charging_orange_progress, shadowOf(bar.progressDrawable).createdFromResId)
        // Each step of the ring re-reads the battery.
        AppStarter.battery(level = 76, plugged = BatteryManager.BATTERY_PLUGGED_USB)
        tick()
        // The ring advances in steps of 10, so after a tick its value is one of 10, 20 … 100.
        assertTrue(ring.progress in 10..100 step 10)
        assertEquals("76%", text(home, R.id.tvBatteryPercent))
        // At 76 % the same bar switches to the green drawable.
        assertEquals(R.drawable.shape_charging_green_progress, shadowOf(bar.progressDrawable).createdFromResId)
        // Unplugged: 999 stops the ring and empties it.
        status(BatteryManager.BATTERY_STATUS_DISCHARGING)
        // The event is handled on idle() here. The 888 case below is checked without idling.
        RxBus.subject.onNext(ChargeElectricityEvent(999))
        idle()
        assertEquals(0, ring.progress)
        assertEquals(View.GONE, home.findViewById<View>(R.id.tv_battery_charge_state).visibility)
        tick()
        // Once stopped, the ring stays at 0 through further timer periods.
        assertEquals(0, ring.progress)
        // Plugged in when full: 888 starts the ring again.
        status(BatteryManager.BATTERY_STATUS_FULL)
        RxBus.subject.onNext(ChargeElectricityEvent(888))
        // A full battery shows the unplug hint as soon as 888 arrives.
        assertEquals("电已充满，请拨掉电源", text(home, R.id.tv_battery_charge_state))
        tick()
        assertTrue(ring.progress > 0)
        status(BatteryManager.BATTERY_STATUS_DISCHARGING)
        // Sends 999 at the end, so the ring is not left stepping when the test finishes.
        RxBus.subject.onNext(ChargeElectricityEvent(999))
    }

    @Test
    fun badgeCountsUnmetItemsAndHidesWhenAllAreMet() {
        // Five items are left unmet: usage access, write settings, notifications, the
        // dynamic_wallpaper preference and a bound widget.
        appOp(AppOpsManager.OPSTR_GET_USAGE_STATS, false)
        appOp(AppOpsManager.OPSTR_WRITE_SETTINGS, false)
        notifications(false)
        val controller = AppStarter.startMain()
        val home = tab(controller.get(), R.id.fragment_page_1_id)
        assertEquals("5", text(home, R.id.tv_small_circle))
        appOp(AppOpsManager.OPSTR_GET_USAGE_STATS, true)
        appOp(AppOpsManager.OPSTR_WRITE_SETTINGS, true)
        notifications(true)
        // Each of the five is met in turn: both app ops, notifications, the preference, and a
        // widget id bound to the data widget.
        prefs.putBoolean("dynamic_wallpaper", true)
        shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(1, ComponentName(app, MobileOrWifiDataAppWidget::class.java))
        // The badge is re-evaluated on resume, and pause then resume triggers that without
        // rebuilding the screen.
        controller.pause().resume()
        assertEquals(View.GONE, home.findViewById<View>(R.id.rl_small_circle).visibility)
    }

    @Test
    fun homeRowsOpenTheirScreens() {
        appOp(AppOpsManager.OPSTR_GET_USAGE_STATS, false)
        val main = AppStarter.startMain().get()
        val home = tab(main, R.id.fragment_page_1_id)
        // Without usage access: its settings page, and the guide (type 3) half a second later.
        home.findViewById<View>(R.id.home_rl_battery_information).performClick()
        idle()
        // Only the settings page starts right away. The next read is null until the delay that
        // idle(1) runs through.
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(main).nextStartedActivity.action)
        assertNull(shadowOf(main).nextStartedActivity)
        idle(1)
        val guide = shadowOf(main).nextStartedActivity
        assertEquals(PermissionGuideCNSDActivity::class.java.name, guide.component!!.className)
        assertEquals(3, guide.getIntExtra("type", 0))

        appOp(AppOpsManager.OPSTR_GET_USAGE_STATS, true)
        mapOf(
            R.id.home_rl_battery_information to ElectricityUsageDetailsCNSDActivity::class.java,
            R.id.home_rl_health_status to HealthStatusCNSDActivity::class.java,
            R.id.home_rl_power_consumption_detection to PowerConsumptionDetectionCNSDActivity::class.java,
            R.id.home_rl_charging_history to ChargingRecordCNSDActivity::class.java,
            R.id.iv_personal_center to PersonalCenterCNSDActivity::class.java,
            R.id.ib_permission_warn to MobilePermissionRepairCNSDActivity::class.java,
        ).forEach { (id, screen) ->
            home.findViewById<View>(id).performClick()
            // idle(1) covers any delayed start before the launched class is read.
            idle(1)
            assertEquals(screen.name, started(main))
        }
        // The power-saving row switches to the third tab instead of starting a screen.
        home.findViewById<View>(R.id.home_rl_power_saving_status).performClick()
        idle()
        assertTrue(tab(main, R.id.fragment_page_3_id).isShown)
    }

    @Test
    fun chargingTabShowsTheBatteryAndRefreshesOnEvents() {
        AppStarter.battery(level = 45)
        val main = AppStarter.startMain().get()
        select(main, R.id.fragment_page_2_id)
        val charging = tab(main, R.id.fragment_page_2_id)
        val level = charging.findViewById<View>(R.id.layout_status)
        assertEquals(listOf("45%", "良好", "Li-ion", "4012mv", "31℃", "2小时14分钟"), texts(charging, R.id.tvBatteryPercent,
            R.id.txt_health, R.id.txt_type, R.id.txt_v, R.id.home_tv_current_temperature, R.id.home_tv_endurance_time))
        // At 45 % and unplugged, the level view uses the first battery background.
        assertEquals(R.drawable.gr_battery_bg1, bg(level))
        // Plugged into USB: the Home tab's next reading posts ChangeEvent.
        AppStarter.battery(level = 45, plugged = BatteryManager.BATTERY_PLUGGED_USB)
        status(BatteryManager.BATTERY_STATUS_CHARGING)
        // The broadcast alone does not redraw this tab. Its change comes after Home's next
        // reading, hence the tick.
        app.sendBroadcast(Intent(Intent.ACTION_POWER_CONNECTED))
        idle()
        tick()
        assertEquals(R.drawable.gr_battery_bg3, bg(level))
        // A charge event redraws from the last reading.
        status(BatteryManager.BATTERY_STATUS_DISCHARGING)
        // Setting AppState.level directly stands in for a reading of 100. Event 999 then redraws
        // from it without reading the battery.
        AppState.level = 100
        RxBus.subject.onNext(ChargeElectricityEvent(999))
        assertEquals(R.drawable.gr_battery_bg5, bg(level))

        charging.findViewById<View>(R.id.charge_iv_date).performClick()
        // Read without idling: the record screen is started directly from the click.
        assertEquals(ChargingRecordCNSDActivity::class.java.name, started(main))
    }
}
