package app.sdk

import android.app.Application
import android.util.Log
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdSdk

private const val TAG = "TTMediationSDK"

/** 广告 SDK 初始化：先 init(application)，再 start() */
object SdkInitializer {
    private const val APP_ID = "YOUR_APP_ID"

    fun init(application: Application) {
        val appName = application.applicationInfo.loadLabel(application.packageManager).toString()
        TTAdSdk.init(application, TTAdConfig.Builder().appId(APP_ID).appName(appName).build())
    }

    fun start() {
        TTAdSdk.start(object : TTAdSdk.Callback {
            override fun success() {
                Log.i(TAG, "ad sdk started")
            }

            override fun fail(code: Int, message: String?) {
                Log.i(TAG, "ad sdk start failed code = $code msg = $message")
            }
        })
    }
}
