/*
 * Robolectric helpers for the tests. battery() fakes both the sticky battery broadcast and the
 * BatteryManager properties. startMain and follow turn each started intent into a built activity,
 * and idle drives the main looper and its clock. Tests here call battery before startMain, so the
 * first screen already sees those values.
 */
package app

import android.app.Activity
import android.app.AppOpsManager
import android.content.Intent
import android.content.pm.PackageManager
import android.os.BatteryManager
import android.os.Looper
import android.os.Process
import android.view.View
import androidx.navigation.fragment.NavHostFragment
import com.chaonengshengdian.com.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zalderel.android.view.MainCNSDActivity
import com.zalderel.android.view.activity.SplashCNSDActivity
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** Starts the app as a person does: the launcher, then the screen it opens. */
object AppStarter {
    fun battery(level: Int = 76, status: Int = BatteryManager.BATTERY_STATUS_DISCHARGING, plugged: Int = 0,
                health: Int = BatteryManager.BATTERY_HEALTH_GOOD) {
        // Sticky, so registerReceiver(null, ...) for ACTION_BATTERY_CHANGED returns this intent;
        // scale 100 makes level a percent, 76 out of 100 by default.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(
            Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, status).putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_HEALTH, health)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 312).putExtra(BatteryManager.EXTRA_VOLTAGE, 4012)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion")
        )
        // The same status and level also go into BatteryManager's properties, for code that asks
        // the manager instead of the intent.
        val manager = RuntimeEnvironment.getApplication().getSystemService(BatteryManager::class.java)
        shadowOf(manager).setIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS, status)
        shadowOf(manager).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, level)
    }

    /** SplashCNSDActivity, then the MainCNSDActivity it starts. */
    fun startMain(): ActivityController<MainCNSDActivity> {
        val splash = Robolectric.buildActivity(SplashCNSDActivity::class.java).setup().get()
        // Two seconds of main-looper time let the splash start the next screen.
        idle(2)
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainCNSDActivity::class.java.name, next.component!!.className)
        // Built from the very intent the splash sent, so its extras reach MainCNSDActivity.
        val main = Robolectric.buildActivity(MainCNSDActivity::class.java, next).setup()
        idle()
        return main
    }

    /** The activity [from] started last, built and shown. */
    fun <T : Activity> follow(from: Activity, type: Class<T>): T {
        // nextStartedActivity takes the intent off the shadow's list, so each started intent can
        // be followed once.
        val next = shadowOf(from).nextStartedActivity
        assertEquals(type.name, next.component!!.className)
        return Robolectric.buildActivity(type, next).setup().get()
    }

    /** The view of the main screen's tab [id] (R.id.fragment_page_N_id), once it has been opened. */
    fun tab(main: MainCNSDActivity, id: Int): View =
        (main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
            .childFragmentManager.findFragmentByTag(id.toString())!!.requireView()

    /** Taps the bottom navigation item [id] of the main screen. */
    fun select(main: MainCNSDActivity, id: Int) {
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = id
        idle()
    }

    /** Sets the app's app-op [op] (usage access, write settings ...) to allowed or refused. */
    fun appOp(op: String, allowed: Boolean) = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AppOpsManager::class.java))
        .setMode(op, Process.myUid(), RuntimeEnvironment.getApplication().packageName,
            if (allowed) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_ERRORED)

    /** The person grants the runtime permissions [activity] asked for last. */
    fun grantAsked(activity: Activity) {
        // Needs an earlier permission request from the activity; the shadow keeps only the last
        // one.
        val asked = shadowOf(activity).lastRequestedPermission
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*asked.requestedPermissions)
        // Grants in the shadow application first, so checks inside the callback see the
        // permissions as granted. Then it calls the callback directly, with every result
        // PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
    }

    fun idle(seconds: Long = 0) {
        // idleFor moves the looper clock ahead by that many seconds and runs the tasks due by
        // then. The idle() after it runs whatever is queued now, so idle(0) only flushes pending
        // work.
        if (seconds > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
        shadowOf(Looper.getMainLooper()).idle()
    }
}
