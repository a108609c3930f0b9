/*
 * Timer for the flow screen that ignores ticks and acts only at the end. It stops the scan
 * animation when AppState.currentAdType is 3, launches one follow-up page chosen by showType and a
 * DeviceStateUtils flag, and then finishes the activity in every case.
 */
package app.ui.page.ad

import android.os.CountDownTimer
import android.widget.ImageView
import app.AppState
import app.core.DeviceStateUtils
import com.zalderel.android.R
import com.zalderel.android.view.activity.csj.CpFlowShowCNSDActivity
import com.zalderel.android.view.activity.csj.CpFullShowThreeCNSDActivity
import com.zalderel.android.view.activity.csj.CpShowCNSDTwoActivity

/**
 * 流程延迟跳转
 */
class FlowShowTimer(
    millisInFuture: Long,
    private val activity: CpFlowShowCNSDActivity
) : CountDownTimer(millisInFuture, 1000) {

    override fun onTick(millisUntilFinished: Long) {}

    override fun onFinish() {
        // 停止动画
        if (AppState.currentAdType == 3) {
            activity.findViewById<ImageView>(R.id.iv_app_scan_quan).clearAnimation()
        }
        // 跳转到对应页面
        if (activity.showType.contains("2") && DeviceStateUtils.getFlowShowStatus() == "1") {
            CpShowCNSDTwoActivity.Launcher.startActivity(
                activity,
                activity.packageName,
                activity.targetPackage,
                activity.launcher
            )
        } else if (activity.showType.contains("1") && DeviceStateUtils.getFullShowStatus() == "1") {
            CpFullShowThreeCNSDActivity.Launcher.startActivity(
                activity,
                activity.packageName,
                activity.targetPackage,
                activity.launcher
            )
        }
        activity.finish() // 关闭当前页面
    }
}
