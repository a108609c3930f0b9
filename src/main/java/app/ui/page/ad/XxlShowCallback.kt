/*
 * Ends the XxlCNSDShowActivity waiting screen once the feed-ad load settles. Both outcomes cancel
 * the activity's countdown timer, stop and hide the cleaning Lottie animation, hide the shimmer
 * layout and finish. Only success first opens XxlShowCNSDTwoActivity with the activity's showType,
 * target package and launcher.
 */
package app.ui.page.ad

import android.view.View
import ad.feed.FeedAdLoader
import com.airbnb.lottie.LottieAnimationView
import com.zalderel.android.R
import com.zalderel.android.view.activity.csj.XxlCNSDShowActivity
import com.zalderel.android.view.activity.csj.XxlShowCNSDTwoActivity
import com.zalderel.android.widget.ShimmerLayout

class XxlShowCallback(private val activity: XxlCNSDShowActivity) : FeedAdLoader.LoadCallback {
    override fun onSuccess() {
        // Null-safe call: a missing timer is simply skipped.
        activity.countdownTimer?.cancel()
        activity.findViewById<LottieAnimationView>(R.id.lottie_clean).cancelAnimation()
        activity.findViewById<LottieAnimationView>(R.id.lottie_clean).visibility = View.GONE
        activity.findViewById<ShimmerLayout>(R.id.rl_show_animation).visibility = View.GONE
        XxlShowCNSDTwoActivity.Launcher.startActivity(activity, activity.showType, activity.targetPackage, activity.launcher)
        activity.finish()
    }
    override fun onError() {
        activity.countdownTimer?.cancel()
        activity.findViewById<LottieAnimationView>(R.id.lottie_clean).cancelAnimation()
        activity.findViewById<LottieAnimationView>(R.id.lottie_clean).visibility = View.GONE
        activity.findViewById<ShimmerLayout>(R.id.rl_show_animation).visibility = View.GONE
        activity.finish()
    }
}
