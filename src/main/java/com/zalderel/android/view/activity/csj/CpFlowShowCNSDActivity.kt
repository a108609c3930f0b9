package com.zalderel.android.view.activity.csj

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import app.AppState
import app.ui.page.ad.FlowShowTimer
import com.zalderel.android.R

/**
 * 流程过渡页：FlowShowTimer 到时后按 showType 打开展示页
 */
class CpFlowShowCNSDActivity : AppCompatActivity() {
    var showType: String = ""
    var targetPackage: Int = 0
    var launcher: Int = 0
    private var flowShowTimer: FlowShowTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.rysd_ui_activity_cp_flow_show)
        showType = intent.getStringExtra(EXTRA_SHOW_TYPE) ?: ""
        targetPackage = intent.getIntExtra(EXTRA_TARGET_PACKAGE, 0)
        launcher = intent.getIntExtra(EXTRA_LAUNCHER, 0)
        // FlowShowTimer stops this animation for ad type 3.
        if (AppState.currentAdType == 3) {
            val rotate = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
            rotate.duration = 1000
            rotate.repeatCount = Animation.INFINITE
            rotate.interpolator = LinearInterpolator()
            findViewById<ImageView>(R.id.iv_app_scan_quan)!!.startAnimation(rotate)
        }
        flowShowTimer = FlowShowTimer(FLOW_DELAY_MS, this).also { it.start() }
    }

    override fun onDestroy() {
        flowShowTimer?.cancel()
        super.onDestroy()
    }

    companion object {
        private const val FLOW_DELAY_MS = 3000L
        const val EXTRA_SHOW_TYPE = "showType"
        const val EXTRA_TARGET_PACKAGE = "targetPackage"
        const val EXTRA_LAUNCHER = "launcher"

        fun startActivity(context: Context, showType: String, targetPackage: Int, launcher: Int) {
            val intent = Intent(context, CpFlowShowCNSDActivity::class.java)
                .putExtra(EXTRA_SHOW_TYPE, showType)
                .putExtra(EXTRA_TARGET_PACKAGE, targetPackage)
                .putExtra(EXTRA_LAUNCHER, launcher)
            context.startActivity(intent)
        }
    }
}
