/*
 * Six-step splash countdown: each tick reports progress, and the finish opens the main page.
 */
package app.ui.page

import app.core.CountdownTimer
import com.zalderel.android.view.activity.SplashCNSDActivity

/**
 * 启动页倒计时
 */
class SplashDelayTask(private val activity: SplashCNSDActivity) : CountdownTimer(6) {
    override fun onTick(step: Int) {
        // Integer division: step 3 gives 50, step 1 gives 16.
        activity.updateProgress(step * 100 / 6)
    }

    override fun onFinish() {
        activity.navigateToMain()
    }
}
