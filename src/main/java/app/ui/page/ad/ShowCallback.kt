/*
 * When the ad state reports success, opens CpFlowShowCNSDActivity with "2" and finishes this page;
 * on error it only logs and moves the task to the background, leaving the page alive.
 */
package app.ui.page.ad

import android.util.Log
import app.ads.video.FullScreenVideoState
import com.zalderel.android.view.activity.csj.CpFlowShowCNSDActivity
import com.zalderel.android.view.activity.csj.CpShowCNSDActivity

/**
 * 全屏广告加载回调
 */
class ShowCallback(private val activity: CpShowCNSDActivity) : FullScreenVideoState.FullScreenStateListener {
    override fun onSuccess() {
        CpFlowShowCNSDActivity.startActivity(activity, "2", 9, 0)
        activity.finish()
    }

    override fun onError() {
        Log.i(activity.tag, "receiverType失败了")
        activity.moveTaskToBack(true)
    }
}
