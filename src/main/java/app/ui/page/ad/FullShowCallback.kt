/*
 * After the full-screen ad loads, opens CpFlowShowCNSDActivity with "1" and finishes this page; on
 * error it logs and moves the whole task to the background without finishing.
 */
package app.ui.page.ad

import android.util.Log
import app.ads.video.FullScreenVideoLoader
import com.zalderel.android.view.activity.csj.CpFlowShowCNSDActivity
import com.zalderel.android.view.activity.csj.CpFullShowCNSDActivity

/**
 * 全屏广告加载回调
 */
class FullShowCallback(private val activity: CpFullShowCNSDActivity) : FullScreenVideoLoader.FullScreenLoadListener{
    override fun onSuccess() {
        CpFlowShowCNSDActivity.startActivity(activity, "1", 9, 0)
        activity.finish()
    }
    override fun onError() {
        Log.i(activity.tag, "receiverType失败了")
        activity.moveTaskToBack(true)
    }
}
