/*
 * Robolectric tests of the ad paths. Each test starts with a running report server on port 8765,
 * ads switched on in both the cached start data and AppState, and a battery broadcast. Tests drive
 * screens through AppStarter and make ad loads fail through TTAdSdk.loadError. They check results
 * by views, log lines, held ad objects and the reports the server recorded. The 30 s request
 * interval is tested by moving stored timestamps back instead of waiting.
 */
package app

import ad.feed.FeedAdHolder
import android.app.AppOpsManager
import android.content.Intent
import android.os.Process
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ads.video.InterstitialInteraction
import app.ads.video.InterstitialState
import app.ads.video.RewardVideoInteraction
import app.ads.video.RewardVideoState
import app.event.TabSwitchEvent
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.chaonengshengdian.com.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zalderel.android.view.MainCNSDActivity
import com.zalderel.android.view.activity.ChargingRecordCNSDActivity
import com.zalderel.android.view.activity.ElectricityUsageDetailsCNSDActivity
import com.zalderel.android.view.activity.SplashCNSDActivity
import com.zalderel.android.view.activity.csj.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import server.StandInServer
import java.net.BindException

/** Ads through the ad SDK stand-in, with ads switched on by the start data; reports reach the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class AdsTest {
    private lateinit var server: StandInServer

    @Before
    fun adsOn() {
        // Retries the bind up to 60 times, one second apart, while the port is still held, about a
        // minute at most. If every try fails, server stays unset and its first use throws.
        for (i in 1..60) try {
            server = StandInServer.start(8765); break
        } catch (e: BindException) {
            Thread.sleep(1000)
        }
        startData(adSwitch = "1")
        AppState.adSwitch = "1"
        AppState.isFirstInit = false
        AppState.isSplashReady = false
        // Default battery values, level 76, so screens that read the battery have data.
        AppStarter.battery()
    }

    @After
    fun adsOff() {
        AppState.adSwitch = "0"
        AppState.isSplashReady = false
        // AppState, TTAdSdk and the server are process-wide, so each is put back here before the
        // next test.
        TTAdSdk.loadError = null
        server.stop()
    }

    /** The cached start data SplashCNSDActivity reads, with ads on ("1") or off ("0"). */
    private fun startData(adSwitch: String) = prefs().putString("start_response_data",
        MainCNSDActivity.START_DATA.replace("\"ad_switch\":0", "\"ad_switch\":\"$adSwitch\"")).commit()

    /**
     * Mode 0 is MODE_PRIVATE. commit() in the helpers writes synchronously, so values are stored
     * before any activity reads them.
     */
    private fun prefs() = RuntimeEnvironment.getApplication().getSharedPreferences("chaonengshengdian_prefs", 0).edit()

    /** Moves the last request time of [key] 31 s back, as if 31 s had passed since. */
    private fun rewind(key: String) = prefs().putLong(key, System.currentTimeMillis() - 31_000).commit()

    /**
     * Matches the raw body as text: a report counts only if it went to /api/report and contains
     * both fields exactly as written, with no spaces.
     */
    private fun reports(action: String, adType: String) = server.recorded().count {
        it.path == "/api/report" && it.body.contains("\"action\":\"$action\"") && it.body.contains("\"adType\":\"$adType\"")
    }

    /** Waits (bounded) until the server has [n] reports of [action] for [adType]. */
    private fun awaitReports(action: String, adType: String, n: Int = 1) {
        // 100 rounds of 50 ms plus a looper pass, so about five seconds before it fails and lists
        // every recorded request.
        for (i in 1..100) {
            if (reports(action, adType) >= n) return
            AppStarter.idle(); Thread.sleep(50)
        }
        fail("$action $adType: ${server.recorded()}")
    }

    private fun tab(main: MainCNSDActivity, id: Int) {
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = id
        AppStarter.idle()
    }

    @Test
    fun feedAdRendersOnChargingTabRecordAndUsagePages() {
        val main = AppStarter.startMain().get()
        tab(main, R.id.fragment_page_2_id)
        val container = main.findViewById<ViewGroup>(R.id.feed_container_battery)
        // The feed container holds exactly one child once the tab is shown.
        assertEquals(1, container.childCount)
        val first = FeedAdHolder.feedAd
        assertTrue(ShadowLog.getLogsForTag("TTMediationSDK").any { it.msg.startsWith("feed ad loaded isReady = true") })
        awaitReports("request", "xinxiliu")
        // Back to the tab within 30 s: no new request; after 30 s a new ad.
        tab(main, R.id.fragment_page_1_id); tab(main, R.id.fragment_page_2_id)
        assertSame(first, FeedAdHolder.feedAd)
        // 31 s back is one second past the 30 s interval, so the next visit to the tab loads
        // again.
        rewind("xinxilui_yyn_time")
        tab(main, R.id.fragment_page_1_id); tab(main, R.id.fragment_page_2_id)
        assertNotSame(first, FeedAdHolder.feedAd)
        awaitReports("request", "xinxiliu", 2)

        main.findViewById<View>(R.id.charge_iv_date).performClick()
        val record = AppStarter.follow(main, ChargingRecordCNSDActivity::class.java)
        AppStarter.idle()
        assertEquals(1, record.findViewById<ViewGroup>(R.id.charging_record_container).childCount)

        val app = RuntimeEnvironment.getApplication()
        // Usage access allowed through the app-op, which PermissionRequest.isGranted accepts via
        // MODE_ALLOWED before the details page opens.
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        tab(main, R.id.fragment_page_1_id)
        main.findViewById<View>(R.id.home_rl_battery_information).performClick()
        val details = AppStarter.follow(main, ElectricityUsageDetailsCNSDActivity::class.java)
        AppStarter.idle()
        assertEquals(1, details.findViewById<ViewGroup>(R.id.electricity_usage_container).childCount)
        // At least four feed requests in total, two of them from the tab visits above.
        awaitReports("request", "xinxiliu", 4)
    }

    @Test
    fun rewardVideoSwitchesModeOnCloseAndAtOnceAfterALoadError() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        // There is no cached reward ad, and loads fail while the main screen starts, so the mode
        // dialog loads its own ad after the error is cleared.
        RewardVideoState.rewardAd = null
        TTAdSdk.loadError = "no fill"
        val main = AppStarter.startMain().get()
        tab(main, R.id.fragment_page_3_id)
        TTAdSdk.loadError = null
        val modes = main.findViewById<RecyclerView>(R.id.power_rv)
        modes.findViewHolderForAdapterPosition(2)!!.itemView.performClick() // 常规模式
        val dialog = ShadowDialog.getLatestDialog()
        val text = dialog.findViewById<TextView>(R.id.tv_bt)
        val button = dialog.findViewById<View>(R.id.rl_show_animation)
        // Right after the tap the button shows its first label and is disabled. One looper pass
        // finishes the load, changes the label and enables the button.
        assertEquals("加载中", text.text.toString())
        assertFalse(button.isEnabled)
        AppStarter.idle()
        assertEquals("确认切换", text.text.toString())
        assertTrue(button.isEnabled)
        // Counts the reward callbacks the app logs under tag tttt.
        fun earned() = ShadowLog.getLogsForTag("tttt").count { it.msg == "onEarnRewards:" }
        val ad = RewardVideoState.rewardAd!!
        // Confirming shows the ad and applies the mode: the screen-off timeout becomes 60000 ms
        // (60 s) and one reward is logged.
        button.performClick()
        assertEquals(60000, Settings.System.getInt(app.contentResolver, Settings.System.SCREEN_OFF_TIMEOUT))
        assertEquals(1, earned())
        // A reward the SDK reports as not valid earns nothing.
        RewardVideoInteraction(ad).onRewardArrived(false, 0, null)
        assertEquals(1, earned())
        // By now at least two reward-video requests and one show have been reported.
        awaitReports("request", "jilivoid", 2)
        awaitReports("show", "jilivoid")

        // Loads fail again, yet the dialog offers the confirm label right after opening;
        // confirming applies 30000 ms and closes the dialog.
        TTAdSdk.loadError = "no fill"
        AppStarter.idle()
        modes.findViewHolderForAdapterPosition(1)!!.itemView.performClick() // 睡眠模式
        val dialog2 = ShadowDialog.getLatestDialog()
        AppStarter.idle()
        assertEquals("确认切换", dialog2.findViewById<TextView>(R.id.tv_bt).text.toString())
        dialog2.findViewById<View>(R.id.rl_show_animation).performClick()
        assertEquals(30000, Settings.System.getInt(app.contentResolver, Settings.System.SCREEN_OFF_TIMEOUT))
        assertFalse(dialog2.isShowing)
    }

    @Test
    fun interstitialShowsOnTabSwitchThirtySecondsApart() {
        val main = AppStarter.startMain().get()
        val codes = ArrayList<Int>()
        // Records every result code the interstitial code reports, in order.
        InterstitialState.mListener = object : InterstitialState.InterstitialListener {
            override fun onSuccess() {}
            override fun onError() {}
            override fun onResult(code: Int) { codes.add(code) }
        }
        tab(main, R.id.fragment_page_2_id)
        val ad = InterstitialState.fullScreenAd!!
        // The first visit to tab 2 loaded and showed an interstitial, which reported code 102.
        assertEquals(listOf(102), codes)
        awaitReports("request", "chaping")
        awaitReports("show", "chaping")
        // The SDK reports a click, the video's end and a skip.
        InterstitialInteraction(ad).apply { onAdVideoBarClick(); onVideoComplete(); onSkippedVideo() }
        assertEquals(listOf(102, 103, 104), codes)
        awaitReports("click", "chaping")
        tab(main, R.id.fragment_page_1_id)
        // Within 30 s, switching back to tab 1 keeps the same ad object.
        assertSame(ad, InterstitialState.fullScreenAd)
        rewind("chaping_yyn_time")
        tab(main, R.id.fragment_page_2_id)
        assertNotSame(ad, InterstitialState.fullScreenAd)
        // After the rewind the next switch loads a new ad, and 102 is appended after 104.
        assertEquals(listOf(102, 103, 104, 102), codes)
        // With ads off a tab switch requests none.
        AppState.adSwitch = "0"
        rewind("chaping_yyn_time")
        val last = InterstitialState.fullScreenAd
        tab(main, R.id.fragment_page_1_id)
        assertSame(last, InterstitialState.fullScreenAd)
    }

    @Test
    fun splashPreloadRunsTheSixStepCountdown() {
        // First open with ads off: the start does not mark the splash ad ready, but with ads on
        // the same start preloads it and reports a request.
        AppState.isFirstOpen = true
        startData(adSwitch = "0")
        AppStarter.startMain()
        assertFalse(AppState.isSplashReady)
        startData(adSwitch = "1")
        AppStarter.startMain()
        assertTrue(AppState.isSplashReady)
        assertTrue(ShadowLog.getLogsForTag("MainActivity_TAG").any { it.msg.endsWith("onLoadFinish") })
        awaitReports("request", "kaiping")
        val splash = Robolectric.buildActivity(SplashCNSDActivity::class.java).setup().get()
        val progress = splash.findViewById<ProgressBar>(R.id.splash_progress)
        // Three seconds in, the bar is at 50 of 100 and nothing has started. After six seconds it
        // is full and MainCNSDActivity is started.
        AppStarter.idle(3)
        assertEquals(50, progress.progress)
        assertNull(shadowOf(splash).nextStartedActivity)
        AppStarter.idle(3)
        assertEquals(100, progress.progress)
        assertEquals(MainCNSDActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun fullScreenPagesLoadFlowAndShow() {
        // Each loader page is paired with the showType it passes to CpFlowShowCNSDActivity, and
        // that type picks the page the flow starts after three seconds.
        for ((page, type) in listOf(CpFullShowCNSDActivity::class.java to "1", CpShowCNSDActivity::class.java to "2")) {
            val loader = Robolectric.buildActivity(page).setup().get()
            AppStarter.idle()
            assertTrue(loader.isFinishing)
            val flow = AppStarter.follow(loader, CpFlowShowCNSDActivity::class.java)
            assertEquals(type, flow.showType)
            AppStarter.idle(3)
            val show = AppStarter.follow(flow, if (type == "1") CpFullShowThreeCNSDActivity::class.java else CpShowCNSDTwoActivity::class.java)
            AppStarter.idle()
            assertTrue(show.isFinishing)
        }
        // The two loaders give at least two requests of each full-screen ad type.
        awaitReports("request", "quanping", 2)
        awaitReports("show", "quanping")
        awaitReports("request", "chaping", 2)
        awaitReports("show", "chaping")

        // When the load fails, the show page moves its task to the back.
        TTAdSdk.loadError = "no fill"
        val show = Robolectric.buildActivity(CpFullShowThreeCNSDActivity::class.java).setup().get()
        AppStarter.idle()
        assertTrue(shadowOf(show).isTaskMovedToBack)
    }

    @Test
    fun feedShowPagesRenderTheAdOrCloseOnTimeoutAndError() {
        // With showType "1" the page closes with lottie_clean hidden and starts
        // XxlShowCNSDTwoActivity, which holds one child in its feed container.
        val page = Robolectric.buildActivity(XxlCNSDShowActivity::class.java,
            Intent().putExtra("showType", "1")).setup().get()
        AppStarter.idle()
        assertTrue(page.isFinishing)
        assertEquals(View.GONE, page.findViewById<View>(R.id.lottie_clean).visibility)
        val two = AppStarter.follow(page, XxlShowCNSDTwoActivity::class.java)
        assertEquals(1, two.findViewById<ViewGroup>(R.id.feed_container_xxl).childCount)
        awaitReports("request", "xinxiliu")

        // A failed load closes the page without starting another one.
        TTAdSdk.loadError = "no fill"
        val failed = Robolectric.buildActivity(XxlCNSDShowActivity::class.java).setup().get()
        AppStarter.idle()
        assertTrue(failed.isFinishing)
        assertNull(shadowOf(failed).nextStartedActivity)

        // With ads off the page has closed on its own within five seconds, again starting nothing.
        AppState.adSwitch = "0"
        val late = Robolectric.buildActivity(XxlCNSDShowActivity::class.java).setup().get()
        AppStarter.idle(5)
        assertTrue(late.isFinishing)
        assertNull(shadowOf(late).nextStartedActivity)
    }

    class TabSwitches {
        val tabs = ArrayList<String>()
        @Subscribe fun on(event: TabSwitchEvent) { tabs.add(event.tab) }
    }

    @Test
    fun eventBusForwarderPostsTabSwitches() {
        AppState.isFirstInit = true
        AppState.isFirstOpen = true
        AppStarter.startMain()
        val switches = TabSwitches()
        // Registered only after the app started, so only the three listener calls below can add
        // events.
        EventBus.getDefault().register(switches)
        RewardVideoState.mListener.apply { onClosed(1); onVideoError(2); onClosed(7) }
        EventBus.getDefault().unregister(switches)
        // The three listener calls give exactly two tab switches, "2" then "3"; one call posts
        // nothing.
        assertEquals(listOf("2", "3"), switches.tabs)
    }
}
