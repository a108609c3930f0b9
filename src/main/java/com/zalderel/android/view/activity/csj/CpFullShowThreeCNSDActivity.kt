package com.zalderel.android.view.activity.csj

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.AppState
import app.ads.video.FullScreenVideoLoader
import com.zalderel.android.R

/**
 * 全屏广告展示页：加载后立即展示（FullScreenLoadCallback + SimpleVideoInteraction），调用展示后
 * 立即关闭本页；加载失败时退到后台
 */
class CpFullShowThreeCNSDActivity : AppCompatActivity(), FullScreenVideoLoader.FullScreenLoadListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.rysd_ui_activity_cp_show)
        if (!AppState.adEnabled) {
            finish()
            return
        }
        FullScreenVideoLoader.currentActivity = this
        FullScreenVideoLoader.listener = this
        FullScreenVideoLoader.loadAd()
        // loadAd clears showOnCached; the load answers later, so setting it now makes
        // FullScreenLoadCallback show the ad as soon as it is cached.
        FullScreenVideoLoader.showOnCached = true
    }

    /** Only told when showOnCached is off; this page has nothing more to do then. */
    override fun onSuccess() {
        finish()
    }

    override fun onError() {
        moveTaskToBack(true)
    }

    companion object Launcher {
        /** The page reads none of the flow's arguments. */
        fun startActivity(context: Context, packageName: String, targetPackage: Int, launcher: Int) {
            context.startActivity(Intent(context, CpFullShowThreeCNSDActivity::class.java))
        }
    }
}
