package com.zalderel.android.view.activity.csj

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import ad.feed.ExpressRenderListener
import ad.feed.FeedAdLoader
import com.zalderel.android.R

/**
 * 信息流展示页：渲染 FeedAdLoader 已加载的广告
 */
class XxlShowCNSDTwoActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.rysd_ui_activity_xxl_show_two)
        val ad = FeedAdLoader.feedAd
        if (ad == null) {
            Log.i("TTMediationSDK", "请先加载广告或等待广告加载完毕后再调用show方法")
            finish()
            return
        }
        val container = findViewById<FrameLayout>(R.id.feed_container_xxl)!!
        container.removeAllViews()
        if (ad.mediationManager.isExpress) {
            ad.setExpressRenderListener(ExpressRenderListener(ad, this, container))
            ad.render()
        }
    }

    companion object Launcher {
        /** The page reads none of the flow's arguments. */
        fun startActivity(context: Context, showType: String, targetPackage: Int, launcher: Int) {
            context.startActivity(Intent(context, XxlShowCNSDTwoActivity::class.java))
        }
    }
}
