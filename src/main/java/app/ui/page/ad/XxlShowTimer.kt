/*
 * Countdown for XxlCNSDShowActivity. Ticks do nothing; when time runs out it stops and hides the
 * cleaning animation, hides the shimmer layout and finishes the activity without opening any ad
 * page.
 */
package app.ui.page.ad

import android.os.CountDownTimer
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.zalderel.android.R
import com.zalderel.android.view.activity.csj.XxlCNSDShowActivity
import com.zalderel.android.widget.ShimmerLayout

class XxlShowTimer(
    millisInFuture: Long,
    private val activity: XxlCNSDShowActivity
) :
    CountDownTimer(millisInFuture, 1000) {

    override fun onTick(millisUntilFinished: Long) {}

    override fun onFinish() {
        activity.findViewById<LottieAnimationView>(R.id.lottie_clean).cancelAnimation()
        activity.findViewById<LottieAnimationView>(R.id.lottie_clean).visibility = View.GONE
        activity.findViewById<ShimmerLayout>(R.id.rl_show_animation).visibility = View.GONE
        activity.finish()
    }
}
