package com.zalderel.android.view.activity.csj

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import ad.feed.FeedAdLoader
import app.ui.page.ad.XxlShowCallback
import app.ui.page.ad.XxlShowTimer
import com.zalderel.android.R

/**
 * 信息流加载页：播放动画并加载信息流广告；成功打开 XxlShowCNSDTwoActivity，出错或超时关闭本页
 */
class XxlCNSDShowActivity : AppCompatActivity() {
    var showType: String = ""
    var targetPackage: Int = 0
    var launcher: Int = 0
    var countdownTimer: XxlShowTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.rysd_ui_activity_xxl_show)
        showType = intent.getStringExtra(CpFlowShowCNSDActivity.EXTRA_SHOW_TYPE) ?: ""
        targetPackage = intent.getIntExtra(CpFlowShowCNSDActivity.EXTRA_TARGET_PACKAGE, 0)
        launcher = intent.getIntExtra(CpFlowShowCNSDActivity.EXTRA_LAUNCHER, 0)
        // The timer closes the page if the ad has not answered in time (or ads are off).
        countdownTimer = XxlShowTimer(LOAD_TIMEOUT_MS, this).also { it.start() }
        FeedAdLoader.listener = XxlShowCallback(this)
        FeedAdLoader.appContext = this
        FeedAdLoader.requestFeedAd()
    }

    override fun onDestroy() {
        countdownTimer?.cancel()
        super.onDestroy()
    }

    companion object {
        private const val LOAD_TIMEOUT_MS = 5000L
    }
}
