/*
 * Logs each splash-ad load callback under the activity's log tag and does nothing else, so finish,
 * failure and close do not change navigation.
 */
package app.ui

import android.util.Log
import app.ads.video.SplashAdLoader
import com.zalderel.android.view.MainCNSDActivity

/**
 * 开屏广告加载回调（仅打印日志）
 */
class SplashListener(private val activity: MainCNSDActivity) : SplashAdLoader.SplashLoadListener {
    override fun onLoadFinish() {
        Log.d(activity.logTag, "SplashTwoActivity 预加载开屏: onLoadFinish")
    }

    override fun onLoadFail() {
        Log.d(activity.logTag, "SplashTwoActivity 加载开屏: onLoadFail")
    }

    override fun onClose() {
        Log.d(activity.logTag, "SplashTwoActivity 加载开屏: onClose")
    }
}
