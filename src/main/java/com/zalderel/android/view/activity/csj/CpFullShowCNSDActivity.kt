package com.zalderel.android.view.activity.csj

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.AppState
import app.ads.video.FullScreenVideoLoader
import app.ui.page.ad.FullShowCallback
import com.zalderel.android.R

/**
 * 全屏广告预加载页：加载成功后由 FullShowCallback 打开 CpFlowShowCNSDActivity（类型 "1"）
 */
class CpFullShowCNSDActivity : AppCompatActivity() {
    val tag = "CpFullShow"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.rysd_ui_activity_cp_show)
        // With ads off nothing would ever answer, so the page closes at once.
        if (!AppState.adEnabled) {
            finish()
            return
        }
        FullScreenVideoLoader.currentActivity = this
        FullScreenVideoLoader.listener = FullShowCallback(this)
        FullScreenVideoLoader.loadAd()
    }
}
