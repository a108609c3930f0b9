/*
 * Closes itself as soon as it receives an intent. onCreate and onNewIntent read the launch extras
 * and both pass control to showAd, which only writes log lines and calls finish, so the inflated
 * layout never stays on screen.
 */
package com.zalderel.android.view.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.chaonengshengdian.com.R

class NotifyFullShowCNSDActivity : AppCompatActivity() {
    private val logTag = "Notify_Full"
    private var packageName: String = ""
    private var fileSize: Long = 0
    
        public override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
    
            setContentView(R.layout.rysd_ui_activity_notify_full_show)
    
            val receiverType = intent.getIntExtra("receiverType", -1)
            fileSize = intent.getLongExtra("fileSize", -1)
            // A missing packageName extra becomes the text "null" here, because toString on a null
            // String? returns that text.
            packageName = (intent.getStringExtra("packageName") as String?).toString()
    
            showAd(packageName)
        }
    
        public override fun onNewIntent(intent: Intent ) {
            super.onNewIntent(intent)
    
            // 保存Intent数据
            val receiverType = intent.getIntExtra("receiverType", -1)
            val packageName = intent.getStringExtra("packageName")
            fileSize = intent.getLongExtra("fileSize", -1)
    
            // The new intent must carry packageName; without it the !! throws NullPointerException
            // before showAd runs.
            showAd(packageName!!)
        }
    
        public override fun onResume() {
            super.onResume()
        }
    
        // 广告未加载，记录日志后直接关闭页面
        private fun showAd(packageName: String) {
            Log.i(logTag, "receiverType 调用广告")
            Log.i(
                "TTMediationSDK", "请先加载广告或等待广告加载完毕后再调用show方法"
            )
            Log.i(logTag, "receiverType" + packageName)
            finish()
        }
    }
