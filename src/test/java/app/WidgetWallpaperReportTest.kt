/*
 * Robolectric tests that launch the app's main activity, home-screen widget, widget service and
 * both live wallpaper services against a StandInServer bound to the port of the app's
 * api_base_url. They then check the requests it recorded, the widget text, the toasts and the
 * drawn pixels. setUp starts the server and resets the process-wide AppState flags; tearDown
 * destroys every activity launched through startMain and then stops the server, so launches must
 * go through startMain. Results that arrive off the test thread are awaited with waitFor, and
 * wallpaper engines come from engine and draw through holder into a test bitmap.
 */
package app

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.app.WallpaperManager
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.provider.Settings
import android.service.wallpaper.WallpaperService
import android.telephony.TelephonyManager
import android.view.SurfaceHolder
import android.view.View
import android.widget.TextView
import app.core.AppReporter
import app.core.PreferenceHelper
import app.core.RxBus
import app.core.TimerState
import app.event.IpInfoEvent
import com.chaonengshengdian.com.R
import com.zalderel.android.LiveWallpaperInAppService
import com.zalderel.android.LiveWallpaperService
import com.zalderel.android.bean.NetworkTimingTaskBean
import com.zalderel.android.widgets.MobileOrWifiDataAppWidget
import com.zalderel.android.widgets.WidgetsService
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import server.StandInServer
import java.lang.reflect.Proxy
import java.net.URI
import java.util.concurrent.CopyOnWriteArrayList

/** Activation and reports to the stand-in server, the home screen widget and the live wallpapers. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class WidgetWallpaperReportTest {
    /**
     * Created anew in setUp and stopped in tearDown, so each test sees only its own recorded
     * requests.
     */
    private lateinit var server: StandInServer
    /**
     * Getters rather than stored values, so they follow the application Robolectric builds for
     * each test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = PreferenceHelper.getInstance()

    @Before
    fun setUp() {
        // The port is taken from the app's own base URL so its requests reach this server; the URL
        // must name a port, as URI.port gives -1 otherwise.
        server = StandInServer.start(URI(app.getString(R.string.api_base_url)).port)
        AppStarter.battery()
        // AppState lives for the whole process and outlives a test, so each test starts from these
        // values and the activation tests set isFirstInit back to true.
        AppState.isFirstInit = false
        AppState.isDeviceError = false
        AppState.adSwitch = "0"
    }

    @After
    fun tearDown() {
        // A destroyed HomeFragment's progress timer no longer touches the screen in later tests.
        started.forEach { it.pause().stop().destroy() }
        server.stop()
    }

    /**
     * Every controller startMain launched; tearDown takes each one through pause, stop and destroy
     * in that order.
     */
    private val started = ArrayList<ActivityController<out Activity>>()

    /**
     * Records the controller before handing back its activity, so nothing launched here escapes
     * tearDown.
     */
    private fun startMain() = AppStarter.startMain().also { started.add(it) }.get()

    @Test
    fun firstOpenActivationPostsDeviceIdsOnceThePermissionsAreGranted() {
        AppState.isFirstInit = true
        AppState.isFirstOpen = true
        val phone = shadowOf(app.getSystemService(TelephonyManager::class.java))
        phone.setImei("861234567890123")
        phone.setMeid("A1000012345678")
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c")
        val main = startMain()
        AppStarter.idle(1)
        // The system's permission dialog: the person allows all five.
        assertEquals(AppState.PermissionType.values().map { it.permission }.toSet(),
            shadowOf(main).lastRequestedPermission.requestedPermissions.toSet())
        AppStarter.grantAsked(main)

        // The activation goes out off the test thread, so waitFor polls the recorded requests
        // until one reaches /api/activate.
        val sent = JSONObject(waitFor { server.recorded().firstOrNull { it.path == "/api/activate" } }.body)
        println("Activation sent: $sent")
        assertEquals("YOUR_APP_ID", sent.getString("appId"))
        // The djId sent must be the one the app stored under dj_id.
        assertEquals(prefs.getString("dj_id"), sent.getString("djId"))
        assertEquals("9774d56d682e549c", sent.getString("openUdid"))
        assertEquals("861234567890123", sent.getString("imei"))
        assertEquals("A1000012345678", sent.getString("meid"))
        // PlainResponseObserver keeps the server's answer.
        val answer = JSONObject(waitFor { prefs.getString("activate_response_data") })
        // The server echoes the djId it received, so a match shows the stored answer is the reply
        // to this request.
        assertEquals(sent.getString("djId"), answer.getString("djId"))
    }

    @Test
    fun firstOpenWithThePermissionsAlreadyGrantedActivatesWithoutAsking() {
        AppState.isFirstInit = true
        AppState.isFirstOpen = true
        // With all five granted beforehand no permission request is made, which the null
        // lastRequestedPermission below proves.
        shadowOf(app).grantPermissions(*AppState.PermissionType.values().map { it.permission }.toTypedArray())
        val main = startMain()
        AppStarter.idle(1)
        assertNull(shadowOf(main).lastRequestedPermission)
        assertEquals("YOUR_APP_ID", JSONObject(waitFor { server.recorded().firstOrNull { it.path == "/api/activate" } }.body).getString("appId"))
    }

    @Test
    fun widgetShowsUsedMemoryAndItsClickWarnsOnceWithoutWifi() {
        AppState.isFirstOpen = false
        // The used share is (8000 - 2000) / 8000 = 75%, the text expected once the widget is
        // created.
        memory(total = 8000, available = 2000)
        // A null active network means no connection at all, which the clicks below must answer
        // with the no-WiFi toast.
        network(null)
        startMain()
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val id = widgets.createWidget(MobileOrWifiDataAppWidget::class.java, R.layout.rysd_ui_my_app_widget)
        assertEquals("75%", widgets.getViewFor(id).findViewById<TextView>(R.id.widget_tv_refresh_data).text.toString())

        // Zeroed so a click time left by another test cannot change how the two clicks below are
        // handled; together they must yield exactly one toast.
        TimerState.lastClickTime = 0
        ShadowToast.reset()
        repeat(2) {
            widgets.getViewFor(id).findViewById<View>(R.id.ui_desk_block).performClick()
            AppStarter.idle()
            AppStarter.idle(2)
        }
        assertEquals("未连接WIFI", ShadowToast.getTextOfLatestToast())
        assertEquals(1, ShadowToast.shownToastCount())
        // nextStartedService pops the oldest service started, so the first one started in this
        // test must be WidgetsService.
        assertEquals(WidgetsService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }

    @Test
    fun widgetsServiceRefreshesTheWidgetOnWifi() {
        // Memory is set before the widget exists and then changed, so the 25% later can only come
        // from the service's refresh: (8000 - 6000) / 8000 = 25%.
        memory(total = 8000, available = 2000)
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val id = widgets.createWidget(MobileOrWifiDataAppWidget::class.java, R.layout.rysd_ui_my_app_widget)
        memory(total = 8000, available = 6000)
        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        val types = CopyOnWriteArrayList<String>()
        // Only NetworkTimingTaskBean types are kept, in a copy-on-write list as events may be
        // posted from another thread.
        val sub = RxBus.events.subscribe { if (it is NetworkTimingTaskBean) types.add(it.type) }
        // create and startCommand run before returning, so exactly one WIFI event must have been
        // posted by then.
        Robolectric.buildService(WidgetsService::class.java, Intent(app, WidgetsService::class.java)).create().startCommand(0, 1)
        // Disposed before asserting so this subscriber does not outlive the test.
        sub.dispose()
        assertEquals(listOf("WIFI"), types)
        assertEquals("25%", widgets.getViewFor(id).findViewById<TextView>(R.id.widget_tv_refresh_data).text.toString())
    }

    @Test
    fun previewDrawsBundledImageAndLiveServiceRepeatsFingerGuideWhileVisible() {
        // What the wallpaper picker lists: both services, bound with BIND_WALLPAPER, each with its wallpaper XML.
        val listed = app.packageManager.queryIntentServices(Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA)
            .map { it.serviceInfo }
        // GET_META_DATA in the query above is what fills metaData, which the next check reads for
        // each service's wallpaper XML id.
        assertEquals(setOf(LiveWallpaperService::class.java.name, LiveWallpaperInAppService::class.java.name), listed.map { it.name }.toSet())
        assertTrue(listed.all { it.permission == Manifest.permission.BIND_WALLPAPER && it.metaData.getInt(WallpaperService.SERVICE_META_DATA) == R.xml.rysd_wallpaper })
        // A sample pixel of the bundled image; each preview must show this same colour at the
        // screen centre.
        val image = BitmapFactory.decodeResource(app.resources, R.mipmap.icon_wallpaper_one).getPixel(54, 96)
        ShadowToast.reset()
        // 720 x 1280 px is the 360 x 640 dp screen of the test qualifiers at xhdpi's density of 2;
        // each preview engine draws once its surface is created.
        val engines = listOf(LiveWallpaperInAppService::class.java, LiveWallpaperService::class.java).map { service ->
            val screen = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)
            engine(service, preview = true).also { it.onSurfaceCreated(holder(screen)) }
                .also { assertEquals(service.simpleName, image, screen.getPixel(360, 640)) }
        }
        // Only LiveWallpaperService shows the guide: again 3 s later, then it stops once hidden.
        assertEquals(1, ShadowToast.shownToastCount())
        // Visibility starts the repeat counted next; hiding the engine afterwards must leave the
        // count at 2 even after idle(9).
        engines[1].onVisibilityChanged(true)
        AppStarter.idle(3)
        assertEquals(2, ShadowToast.shownToastCount())
        engines[1].onVisibilityChanged(false)
        AppStarter.idle(9)
        assertEquals(2, ShadowToast.shownToastCount())

        // A fresh engine destroyed while visible: its toast raises the count to 3, onDestroy
        // cancels that toast, and the count staying at 3 after idle(9) shows no repeat survived.
        val destroyed = engine(LiveWallpaperService::class.java, preview = true)
        destroyed.onSurfaceCreated(holder(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)))
        destroyed.onVisibilityChanged(true)
        destroyed.onDestroy()
        assertTrue(shadowOf(ShadowToast.getLatestToast()).isCancelled)
        AppStarter.idle(9)
        assertEquals(3, ShadowToast.shownToastCount())
    }

    @Test
    @Config(shadows = [SystemWallpaper::class])
    fun appliedWallpaperDrawsSystemWallpaperAndReportsActivation() {
        // SystemWallpaper replaces WallpaperManager for this test only; a red wallpaper makes
        // every non-preview engine's centre pixel red.
        SystemWallpaper.bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        // Reset before the engines run so their first report performs the IP lookup again.
        val ips = restartIpLookup()
        for (service in listOf(LiveWallpaperService::class.java, LiveWallpaperInAppService::class.java)) {
            val screen = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)
            engine(service, preview = false).onSurfaceCreated(holder(screen))
            assertEquals(service.simpleName, Color.RED, screen.getPixel(360, 640))
        }
        assertTrue(prefs.getBoolean("wallpaper_set"))
        assertTrue(prefs.getBoolean("dynamic_wallpaper"))
        // One activation per service: takeIf keeps waitFor polling until exactly two have been
        // recorded.
        val activations = waitFor { server.recorded().filter { it.path == "/api/activate" }.takeIf { it.size == 2 } }
        assertTrue(activations.all { JSONObject(it.body).getString("type") == "0" })
        // The first report also asked the server for the outward IP.
        assertEquals(IpInfoEvent(1, "127.0.0.1"), waitFor { ips.firstOrNull { it.type == 1 } })
        // The server's /ip answer is the caller's address, the loopback one here, and the app
        // keeps it in AppState.
        assertEquals("127.0.0.1", AppState.ipAddress)
    }

    /**
     * The system wallpaper. Robolectric 4.18.1's own ShadowWallpaperManager names API 36's
     * WallpaperDescription, which SDK 35 lacks, so any WallpaperManager use fails with NoClassDefFoundError.
     */
    @Implements(WallpaperManager::class)
    class SystemWallpaper {
        companion object {
            /**
             * Static, so a bitmap set by one test stays for later ones; null makes getDrawable
             * return null.
             */
            var bitmap: Bitmap? = null
        }

        @Implementation
        fun getDrawable(): Drawable? = bitmap?.let { BitmapDrawable(RuntimeEnvironment.getApplication().resources, it) }
    }

    /** Clears the once-per-process outward-IP lookup (objects outlive a test) and collects IpInfoEvents. */
    private fun restartIpLookup(): MutableList<IpInfoEvent> {
        // The private static flag is set by name, so renaming it in AppReporter breaks this
        // reflection at run time.
        ReflectionHelpers.setStaticField(AppReporter::class.java, "ipLookupStarted", false)
        // Cleared so the address asserted at the end must come from this test's lookup.
        AppState.ipAddress = ""
        val events = CopyOnWriteArrayList<IpInfoEvent>()
        RxBus.events.subscribe { if (it is IpInfoEvent) events.add(it) }
        return events
    }

    private fun memory(total: Long, available: Long) =
        shadowOf(app.getSystemService(ActivityManager::class.java))
            .setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = total; availMem = available })

    private fun network(info: NetworkInfo?) =
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(info)

    /** The engine the system would attach, with the preview flag it would pass. */
    private fun engine(service: Class<out WallpaperService>, preview: Boolean): WallpaperService.Engine {
        val engine = Robolectric.setupService(service).onCreateEngine()
        // Engine.isPreview reads mIsPreview from the engine's IWallpaperEngineWrapper, which the
        // system normally attaches; this builds one and sets just that flag.
        val wrapperClass = Class.forName("android.service.wallpaper.WallpaperService\$IWallpaperEngineWrapper")
        val unsafe = ReflectionHelpers.getStaticField<Any>(Class.forName("sun.misc.Unsafe"), "theUnsafe")
        // allocateInstance makes the wrapper without running any constructor, so none of its other
        // fields is set.
        val wrapper = unsafe.javaClass.getMethod("allocateInstance", Class::class.java).invoke(unsafe, wrapperClass)
        ReflectionHelpers.setField(wrapper, "mIsPreview", preview)
        ReflectionHelpers.setField(engine, "mIWallpaperEngine", wrapper)
        return engine
    }

    /** A surface whose canvas draws into [screen]. */
    private fun holder(screen: Bitmap): SurfaceHolder =
        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(SurfaceHolder::class.java)) { _, method, _ ->
            if (method.name == "lockCanvas") Canvas(screen) else null
        } as SurfaceHolder

    /** Polls (idling the main looper, where results arrive) until [get] gives a value, for up to 10 s. */
    private fun <T> waitFor(get: () -> T?): T {
        // 200 polls 50 ms apart give about 10 s, plus the time spent idling.
        repeat(200) {
            AppStarter.idle()
            get()?.let { return it }
            Thread.sleep(50)
        }
        // fail always throws, but Java declares it void, so the throw after it is what lets Kotlin
        // accept that the function never ends without a T.
        fail("timed out; server got ${server.recorded()}")
        throw AssertionError()
    }
}
