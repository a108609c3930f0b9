/*
 * Created with with(), optionally set up with setDarkFont, then applied by init. A setDarkFont
 * call made after init has no effect until init runs again.
 */
package lib.statusbar

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager

/**
 * Lays the activity out under a transparent status bar. With dark font the status bar icons turn
 * dark; where the system cannot do that, the bar is tinted black at the given alpha instead.
 */
class StatusBarHelper private constructor(private val activity: Activity) {
    private var darkFont = false
    private var statusAlpha = 0f

    fun setDarkFont(darkFont: Boolean, statusAlpha: Float): StatusBarHelper {
        this.darkFont = darkFont
        this.statusAlpha = statusAlpha
        return this
    }

    fun init() {
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // These flags lay the content out under the status bar. The assignment below replaces any
        // system UI flags set earlier on the decor view.
        var flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        val canDarkFont = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
        if (darkFont && canDarkFont) {
            flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        @Suppress("DEPRECATION")
        window.decorView.systemUiVisibility = flags
        window.statusBarColor = if (darkFont && !canDarkFont) {
            // Taken only below API 23, where LIGHT_STATUS_BAR is unavailable. Example: statusAlpha
            // 0.2 gives (0.2 * 255).toInt() = 51, a black bar at about 20 % opacity.
            Color.argb((statusAlpha * 255).toInt(), 0, 0, 0)
        } else {
            Color.TRANSPARENT
        }
    }

    companion object {
        @JvmStatic
        fun with(activity: Activity): StatusBarHelper = StatusBarHelper(activity)
    }
}
