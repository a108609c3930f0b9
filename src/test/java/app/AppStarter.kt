package app

import android.app.Activity
import android.content.Intent
import android.os.BatteryManager
import android.os.Looper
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
        RuntimeEnvironment.getApplication().sendStickyBroadcast(
            Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, status).putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_HEALTH, health)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 312).putExtra(BatteryManager.EXTRA_VOLTAGE, 4012)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion")
        )
    }

    /** SplashCNSDActivity, then the MainCNSDActivity it starts. */
    fun startMain(): ActivityController<MainCNSDActivity> {
        val splash = Robolectric.buildActivity(SplashCNSDActivity::class.java).setup().get()
        idle(2)
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainCNSDActivity::class.java.name, next.component!!.className)
        val main = Robolectric.buildActivity(MainCNSDActivity::class.java, next).setup()
        idle()
        return main
    }

    /** The activity [from] started last, built and shown. */
    fun <T : Activity> follow(from: Activity, type: Class<T>): T {
        val next = shadowOf(from).nextStartedActivity
        assertEquals(type.name, next.component!!.className)
        return Robolectric.buildActivity(type, next).setup().get()
    }

    fun idle(seconds: Long = 0) {
        if (seconds > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
        shadowOf(Looper.getMainLooper()).idle()
    }
}
