/*
 * Checks each detail screen that Home opens, plus a few screens started directly, against seeded
 * preferences, app ops, installed packages and usage events. Most tests call start() to build
 * Home, then open() to tap a Home row and get the screen it launches, and compare the shown rows
 * with rows(). Every Home built through start() is kept in started, so close() can destroy it
 * after each test. Some screens are built straight from an Intent with Robolectric.buildActivity
 * and are never added to started.
 */
package app

import android.app.Activity
import android.app.AppOpsManager
import android.app.NotificationManager
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.drawable.AnimationDrawable
import android.os.Process
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.core.PreferenceHelper
import app.core.UseTimeDataManager
import app.ui.ClockTickThread
import app.ui.repair.RepairPermissionDialog
import com.chaonengshengdian.com.R
import com.haibin.calendarview.CalendarView
import com.zalderel.android.sqlite.SQLiteTestActivity
import com.zalderel.android.view.ClockCNSDActivity
import com.zalderel.android.view.MainCNSDActivity
import com.zalderel.android.view.activity.*
import com.zalderel.android.widget.CommonHeaderView
import org.junit.Assert.*
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder
import java.time.LocalDate

/** The detail screens Home links to, and the ones the code starts on its own. */
@RunWith(RobolectricTestRunner::class)
class DetailScreensTest {
    /**
     * A getter, so the application is fetched again on every use and is never the instance from an
     * earlier test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Filled by start() only; the controllers of screens that open() follows are not kept here.
     */
    private val started = ArrayList<ActivityController<*>>()

    /** Screens left open keep Home's charge timer posting into later tests: each test has the battery, and closes Home. */
    @Before
    fun battery() = AppStarter.battery(level = 76)

    /**
     * Runs each controller through pause, stop and destroy in the order they were started.
     */
    @After
    fun close() = started.forEach { it.pause().stop().destroy() }

    /**
     * Sets the AppState flags before AppStarter.startMain(), so Home is built with them. The
     * controller is recorded so close() can destroy it.
     */
    private fun start(): MainCNSDActivity {
        AppState.adSwitch = "0"
        AppState.isFirstInit = false
        return AppStarter.startMain().also { started.add(it) }.get()
    }

    /** Taps the Home view [id] and builds the screen it opens. */
    private fun <T : Activity> open(main: Activity, id: Int, type: Class<T>): T {
        // The click must come before AppStarter.follow(), which looks for the screen this click
        // launched from main. The idle() call afterwards runs work the new screen posted before
        // the caller reads its views.
        main.findViewById<View>(id).performClick()
        return AppStarter.follow(main, type).also { AppStarter.idle() }
    }

    /** title -> value of each shown row of my_rv. */
    private fun rows(a: Activity): List<Pair<String, String>> {
        // Only the rows the RecyclerView has laid out are read (childCount, not the adapter's item
        // count). A list longer than the screen would come back cut short.
        val rv = a.findViewById<RecyclerView>(R.id.my_rv)
        return (0 until rv.childCount).map { rv.getChildAt(it) }.map {
            it.findViewById<TextView>(R.id.tv_title).text.toString() to it.findViewById<TextView>(R.id.tv_value).text.toString()
        }
    }

    /**
     * Sets the usage-stats app op for this app's own uid and package. The screens under test
     * decide whether usage access is granted from this mode.
     */
    private fun usageAccess(mode: Int) = shadowOf(app.getSystemService(AppOpsManager::class.java))
        .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, mode)

    @Test
    fun chargingRecordMarksRecordedDatesAndCountsTheSelectedMonth() {
        // Derived from the real clock, so the expected month and marks move with the day the test
        // runs.
        val today = LocalDate.now()
        val prev = today.minusMonths(1)
        // Builds dates the way the stored record holds them, with no zero padding: the 5th of
        // March becomes "2024-3-5".
        fun d(x: LocalDate, day: Int = x.dayOfMonth) = "${x.year}-${x.monthValue}-$day"
        PreferenceHelper.getInstance().putString("phone_charging_records",
            "[\"${d(today)}\",\"${d(today)}\",\"${d(prev, 5)}\",\"${d(prev, 6)}\",\"${d(prev, 20)}\"]")
        val record = open(start(), R.id.home_rl_charging_history, ChargingRecordCNSDActivity::class.java)
        val month = record.findViewById<TextView>(R.id.tvCurrentMonth)
        val count = record.findViewById<TextView>(R.id.tvChargingCount)
        // The count is 2 although both entries for today are the same day. The screen counts
        // stored entries for the shown month, not distinct days.
        assertEquals("${today.monthValue}" to "2", month.text.toString() to count.text.toString())
        val calendar = record.findViewById<CalendarView>(R.id.calendarView)
        // The calendar's private schemes map is read by reflection. Its keys are the days that
        // carry a mark.
        val marks = CalendarView::class.java.getDeclaredField("schemes").apply { isAccessible = true }.get(calendar) as Map<*, *>
        fun key(x: LocalDate) = "%04d%02d%02d".format(x.year, x.monthValue, x.dayOfMonth)
        // Five stored entries collapse to four keys because today appears twice. The keys are
        // zero-padded yyyyMMdd, unlike the stored strings.
        assertEquals(setOf(key(today), key(prev.withDayOfMonth(5)), key(prev.withDayOfMonth(6)), key(prev.withDayOfMonth(20))), marks.keys)

        // Scrolling to any day of the previous month changes the header and the count. That month
        // holds the 5th, 6th and 20th, which gives 3.
        calendar.scrollToCalendar(prev.year, prev.monthValue, 6)
        assertEquals("${prev.monthValue}" to "3", month.text.toString() to count.text.toString())
        record.findViewById<View>(R.id.ivPageBack).performClick()
        assertTrue(record.isFinishing)
    }

    @Test
    fun electricityUsageDetailsShowsEnduranceThenBatteryTab() {
        // Granted here, so the Home row opens the details screen and not the usage-access settings
        // page.
        usageAccess(AppOpsManager.MODE_ALLOWED)
        val details = open(start(), R.id.home_rl_battery_information, ElectricityUsageDetailsCNSDActivity::class.java)
        // Robolectric's power profile holds 1000 mAh: 760 at 76 %, times each use's factor, in minutes
        val endurance = listOf("待机" to "3小时47分钟", "打电话" to "2小时55分钟", "听音乐" to "3小时2分钟",
            "看电影" to "2小时18分钟", "玩游戏" to "1小时8分钟")
        // The endurance tab is the one shown when the screen opens. rows() returns the five uses
        // in this order.
        assertEquals(endurance, rows(details))

        val green = ContextCompat.getColor(details, R.color.color_49D665)
        val gray = ContextCompat.getColor(details, R.color.deepGray)
        val kysc = details.findViewById<TextView>(R.id.kysc_tv)
        val dcxx = details.findViewById<TextView>(R.id.dcxx_tv)
        // Switching tabs reloads my_rv with the battery rows. idle() lets the adapter lay them out
        // before rows() reads them.
        details.findViewById<View>(R.id.dcxx_ll).performClick()
        AppStarter.idle()
        assertEquals(listOf("健康状态" to "良好", "最大电量" to "100", "当前电量" to "76%", "电池温度" to "31℃",
            "电池电压" to "4012mv", "电池工艺" to "Li-ion"), rows(details))
        // The selected tab's label turns green and the other turns gray. The next check makes the
        // same comparison with the roles swapped.
        assertEquals(green to gray, dcxx.currentTextColor to kysc.currentTextColor)

        // Going back to the endurance tab must bring back exactly the first list.
        details.findViewById<View>(R.id.kysc_ll).performClick()
        AppStarter.idle()
        assertEquals(endurance, rows(details))
        assertEquals(green to gray, kysc.currentTextColor to dcxx.currentTextColor)
    }

    @Test
    fun healthStatusShowsEightRowsAndAStoredOrDrawnScore() {
        usageAccess(AppOpsManager.MODE_ALLOWED)
        val main = start()
        // The health screen shows the battery rows of the details screen plus the current capacity
        // (760 of 1000 mAh at 76 %) and the charging state.
        val health = open(main, R.id.home_rl_health_status, HealthStatusCNSDActivity::class.java)
        assertEquals(listOf("健康状态" to "良好", "最大电量" to "100", "当前容量" to "760mAh", "当前电量" to "76%", "电池温度" to "31℃",
            "电池电压" to "4012mv", "电池工艺" to "Li-ion", "充电状态" to "放电中"), rows(health))
        // On the first visit, with nothing stored, the score is drawn in 90..99. It is shown with
        // a % suffix and saved under phone_now_health_info.
        val score = health.findViewById<TextView>(R.id.charging_tv_fengshu).text.toString()
        val drawn = score.removeSuffix("%").toInt()
        assertTrue(score, drawn in 90..99)
        assertEquals(drawn, PreferenceHelper.getInstance().getInt("phone_now_health_info"))

        // A stored score takes the place of a drawn one. Opening the screen again from the same
        // Home shows 42% unchanged.
        PreferenceHelper.getInstance().putInt("phone_now_health_info", 42)
        val again = open(main, R.id.home_rl_health_status, HealthStatusCNSDActivity::class.java)
        assertEquals("42%", again.findViewById<TextView>(R.id.charging_tv_fengshu).text.toString())
    }

    @Test
    fun powerConsumptionRanksTodaysAppsByUseThenListsUnusedOnes() {
        // Clears the singleton, so usage data cached by an earlier test is not reused.
        UseTimeDataManager.instance = null
        usageAccess(AppOpsManager.MODE_ALLOWED)
        // Installs a package with only a label and flags. FLAG_SYSTEM marks the one that the list
        // must leave out.
        fun install(pkg: String, label: String, flags: Int = 0) = shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = pkg
            applicationInfo = ApplicationInfo().also { it.packageName = pkg; it.nonLocalizedLabel = label; it.flags = flags }
        })
        install("com.a.video", "视频")
        install("com.b.chat", "聊天")
        install("com.c.idle", "闲置")
        install("com.d.sys", "系统", ApplicationInfo.FLAG_SYSTEM)
        // Nothing used yet today: the installed apps are listed with no rate.
        val main = start()
        val unused = open(main, R.id.home_rl_power_consumption_detection, PowerConsumptionDetectionCNSDActivity::class.java)
        // Before any events, every non-system app appears with an empty rate and in no fixed
        // order, hence the set. This app's own package never appears.
        assertEquals(setOf("视频" to "", "聊天" to "", "闲置" to ""), rows(unused).toSet())
        val usage = shadowOf(app.getSystemService(UsageStatsManager::class.java))
        // Events are placed relative to real time, so they fall within today's window the screen
        // queries.
        val now = System.currentTimeMillis()
        // video 3 s; chat twice 0.5 s; the system app and this app are left out
        listOf(Triple("com.a.video", 10_000, 7_000), Triple("com.b.chat", 6_000, 5_500), Triple("com.b.chat", 5_000, 4_500),
            Triple("com.d.sys", 4_000, 1_000), Triple(app.packageName, 4_000, 1_000)).forEach { (pkg, from, to) ->
            usage.addEvent(pkg, now - from, UsageEvents.Event.MOVE_TO_FOREGROUND)
            usage.addEvent(pkg, now - to, UsageEvents.Event.MOVE_TO_BACKGROUND)
        }
        listOf("com.b.chat", "com.d.sys", "com.a.video", app.packageName).forEach {
            usage.addUsageStats(UsageStatsManager.INTERVAL_BEST, UsageStatsBuilder.newBuilder().setPackageName(it)
                .setFirstTimeStamp(now - 20_000).setLastTimeStamp(now - 1_000).build())
        }
        val detection = open(main, R.id.home_rl_power_consumption_detection, PowerConsumptionDetectionCNSDActivity::class.java)
        // Rates are shares of today's foreground time among listed apps. Video is in the
        // foreground 10 000 − 7 000 = 3 000 ms and chat 500 + 500 = 1 000 ms, so 3 000/4 000 gives
        // 75.0% and 1 000/4 000 gives 25.0%. The unused app comes last with no rate.
        assertEquals(listOf("视频" to "使用率：75.0%", "聊天" to "使用率：25.0%", "闲置" to ""), rows(detection))

        // Row 1 is chat, because the list is sorted by use. Tapping it opens the system details
        // page for that package.
        detection.findViewById<RecyclerView>(R.id.my_rv).getChildAt(1).performClick()
        val opened = shadowOf(detection).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.action)
        assertEquals("package:com.b.chat", opened.dataString)
    }

    @Test
    fun permissionRepairListsWhatTheHomeBadgeCountsOpensEachFixAndShowsItsDialog() {
        // Usage access, write settings and notifications are all turned off, so the badge and the
        // repair rows have unmet items to show.
        usageAccess(AppOpsManager.MODE_IGNORED)
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.packageName, AppOpsManager.MODE_IGNORED)
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        val main = start()
        // The badge text is read before opening the repair screen, so both counts come from the
        // same permission state.
        val badge = main.findViewById<TextView>(R.id.tv_small_circle).text.toString()
        val repair = open(main, R.id.ib_permission_warn, MobilePermissionRepairCNSDActivity::class.java)

        // Shown on open; Robolectric runs its fade-in to the end while idling, which closes it.
        val dialog = ShadowDialog.getLatestDialog() as RepairPermissionDialog
        assertFalse(dialog.isShowing)
        dialog.show()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.a8f).performClick()
        assertFalse(dialog.isShowing)
        dialog.show()
        dialog.onBackPressed()
        assertFalse(dialog.isShowing)

        val items = repair.findViewById<LinearLayout>(R.id.ll_repair_items)
        // Keys are the row titles, so each fix can be found by name whatever the row order.
        val states = (0 until items.childCount).associate {
            val row = items.getChildAt(it)
            row.findViewById<TextView>(R.id.tv_repair_title).text.toString() to row
        }
        println("Repair rows: ${states.mapValues { it.value.findViewById<TextView>(R.id.tv_repair_state).text }}, badge $badge")
        // The badge must equal the number of rows whose state asks to be turned on.
        assertEquals(badge, states.values.count { it.findViewById<TextView>(R.id.tv_repair_state).text == "去开启" }.toString())
        for ((title, fix) in mapOf("使用情况访问权限" to (Settings.ACTION_USAGE_ACCESS_SETTINGS to 3),
            "通知权限" to (Settings.ACTION_APP_NOTIFICATION_SETTINGS to 4), "修改系统设置" to (Settings.ACTION_MANAGE_WRITE_SETTINGS to 0))) {
            // Each tap first starts the matching system settings action at once.
            states.getValue(title).performClick()
            assertEquals(fix.first, shadowOf(repair).nextStartedActivity.action)
            // The guide screen starts only after the delay that idle(1) runs through. Reading
            // nextStartedActivity again then returns it, separately from the settings intent.
            AppStarter.idle(1)
            val guide = shadowOf(repair).nextStartedActivity
            // Write settings has no guide of its own: the settings page alone.
            if (fix.second == 0) { assertNull(guide); continue }
            // The guide receives its type as the int extra "type". 0 is used in the map to mark
            // that there is no guide.
            assertEquals(PermissionGuideCNSDActivity::class.java.name, guide.component!!.className)
            assertEquals(fix.second, guide.getIntExtra("type", 0))
        }
    }

    @Test
    fun permissionGuideShowsTheTipsOfEachTypeAnimatesAndClosesOnTap() {
        val expected = mapOf(
            2 to listOf("超能省电", "1. 在列表中点击“悬浮窗权限”", "2. 找到本应用，打开“悬浮窗权限”开关"),
            3 to listOf("使用情况访问权限", "1. 在列表中找到“使用情况访问权限”", "2. 点击进入，打开允许开关"),
            4 to listOf("超能省电", "1. 在列表中找到“通知使用权”", "2. 点击进入，打开允许开关"))
        // A separate guide screen is built for each type, straight from an intent with no Home.
        for ((type, texts) in expected) {
            val guide = Robolectric.buildActivity(PermissionGuideCNSDActivity::class.java,
                Intent(app, PermissionGuideCNSDActivity::class.java).putExtra("type", type)).setup().get()
            assertEquals(texts, listOf(R.id.tv_permission_title, R.id.tv_guide_tip1, R.id.tv_guide_tip2)
                .map { guide.findViewById<TextView>(it).text.toString() })
            // The app icon is shown for types 2 and 4 and hidden for type 3.
            assertEquals(type != 3, guide.findViewById<View>(R.id.iv_app_icon).visibility == View.VISIBLE)
            // The hand animation is an AnimationDrawable set as the view's background, and it is
            // already running after setup.
            assertTrue((guide.findViewById<ImageView>(R.id.iv_ani_permission).background as AnimationDrawable).isRunning)
            guide.findViewById<View>(R.id.layout_guide_bg).performClick()
            assertTrue(guide.isFinishing)
        }
    }

    @Test
    fun clockTicksEverySecondAndStopsWhenDestroyed() {
        // Built directly, so the clock is not in started. The test closes it itself below.
        val controller = Robolectric.buildActivity(ClockCNSDActivity::class.java).setup()
        val clock = controller.get()
        val time = clock.findViewById<TextView>(R.id.tv_data)
        // The clock runs on a real thread, so real time has to pass. idle() then runs the text
        // updates it posted to the main thread.
        Thread.sleep(1500)
        AppStarter.idle()
        val first = time.text.toString()
        assertTrue(first, first.matches(Regex("\\d{2}:\\d{2}:\\d{2}")))
        // More than two seconds later the HH:mm:ss text must have moved on by at least one second.
        Thread.sleep(2100)
        AppStarter.idle()
        assertNotEquals(first, time.text.toString())

        clock.findViewById<View>(R.id.toolbar_close_iv).performClick()
        assertTrue(clock.isFinishing)
        // Live tick threads are gathered before destroy. Threads that start later are not checked.
        val ticks = Thread.getAllStackTraces().keys.filterIsInstance<ClockTickThread>().filter { it.isAlive }
        controller.pause().stop().destroy()
        ticks.forEach { it.join(2000) }
        // At least one tick thread must have existed, and each must end within 2 s of destroy.
        assertTrue(ticks.isNotEmpty() && ticks.none { it.isAlive })
    }

    @Test
    fun personalCenterShowsNameAndVersionAndClosesOnBack() {
        val center = open(start(), R.id.iv_personal_center, PersonalCenterCNSDActivity::class.java)
        assertEquals("超能省电", center.findViewById<TextView>(R.id.tv_app_name).text.toString())
        assertEquals("版本 1.0.0", center.findViewById<TextView>(R.id.tv_app_version).text.toString())
        center.findViewById<CommonHeaderView>(R.id.header_personal).backView.performClick()
        assertTrue(center.isFinishing)
    }

    @Test
    fun notifyFullShowClosesAtOnceAndSqliteTestOpens() {
        // With or without its packageName extra (a missing one reads as "null").
        for (intent in listOf(Intent(app, NotifyFullShowCNSDActivity::class.java).putExtra("packageName", "com.a.video"),
            Intent(app, NotifyFullShowCNSDActivity::class.java))) {
            // Each intent gives a screen that is already finishing right after setup().
            assertTrue(Robolectric.buildActivity(NotifyFullShowCNSDActivity::class.java, intent).setup().get().isFinishing)
        }
        // The SQLite test screen, by contrast, stays open after setup.
        assertFalse(Robolectric.buildActivity(SQLiteTestActivity::class.java).setup().get().isFinishing)
    }
}
