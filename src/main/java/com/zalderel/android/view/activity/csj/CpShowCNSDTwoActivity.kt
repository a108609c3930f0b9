package com.zalderel.android.view.activity.csj

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.ads.video.FullScreenVideoState
import com.zalderel.android.R

/**
 * 全屏广告展示页：加载后立即展示（FullScreenVideoLoadListener + FullScreenVideoInteraction），
 * 广告关闭时结束本页；加载失败时退到后台
 */
class CpShowCNSDTwoActivity : AppCompatActivity(), FullScreenVideoState.FullScreenStateListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.rysd_ui_activity_cp_show)
        FullScreenVideoState.mListener = this
        FullScreenVideoState.showOnCached = true
        loadFullScreenVideo(this)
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
            context.startActivity(Intent(context, CpShowCNSDTwoActivity::class.java))
        }
    }
}
