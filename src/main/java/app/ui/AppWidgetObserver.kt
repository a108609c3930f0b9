/*
 * Reacts to AppWidgetBean events from an Rx stream and, two seconds later, shows a toast if the
 * network type is not WIFI. A shared TimerState.lastClickTime throttles the warning to one per
 * five-second window.
 */
package app.ui

import android.os.Handler
import android.util.Log
import app.core.NetworkTypeUtils
import app.core.TimerState
import com.zalderel.android.bean.AppWidgetBean
import com.zalderel.android.view.MainCNSDActivity
import io.reactivex.observers.DisposableObserver
import android.widget.Toast

class AppWidgetObserver(private val activity: MainCNSDActivity) : DisposableObserver<Any>() {
    override fun onNext(event: Any) {
        if(event is AppWidgetBean){
            Log.i("Quinn", "进来了22222")
            // The no-argument Handler uses the current thread's Looper, so events must arrive on a
            // Looper thread.
            val handler = Handler()
            handler.postDelayed({
                checkWifiOnClick(activity)
            }, 2000)
        }
    }

    private fun checkWifiOnClick(activity: MainCNSDActivity) {
        val currentTime = System.currentTimeMillis()
        // 距上次检查不足5秒则不提示
        val flag: Boolean = (currentTime - TimerState.lastClickTime >= 5000L)
        // Stamped even when suppressed, so events spaced under 5 s apart keep the warning off.
        TimerState.lastClickTime = currentTime
        Log.e("AntiRepeatClickUtils", " flag=$flag")
        if (flag) {
            if (NetworkTypeUtils.getNetworkType(activity) != "WIFI") {
                Toast.makeText(activity, "未连接WIFI", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onError(e: Throwable) {
        Log.i(activity.logTag, " RxBus ：发送了通知222" + e.message)
    }

    override fun onComplete() {}
}
