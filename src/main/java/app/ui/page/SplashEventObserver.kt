/*
 * On an ActiveBean event from RxBus, the splash screen starts a SplashDelayTask countdown kept on
 * the activity when AppState.isSplashReady is set. Otherwise it jumps to 50% progress and opens
 * the main page one second later.
 */
package app.ui.page

import android.os.Handler
import android.util.Log
import app.AppState
import com.zalderel.android.bean.ActiveBean
import com.zalderel.android.view.activity.SplashCNSDActivity
import io.reactivex.observers.DisposableObserver

/**
 * RxBus事件处理
 */
class SplashEventObserver(private val activity: SplashCNSDActivity) : DisposableObserver<Any>() {
    override fun onError(e: Throwable) {
        Log.i(activity.logTag, " RxBus ：发送了通知222" + e.message)
    }

    override fun onNext(event: Any) {
        if (event is ActiveBean) {
            if (AppState.isSplashReady) {
                val delayTask = SplashDelayTask(activity)
                activity.delayTask = delayTask
                delayTask.start()
            } else {
                activity.updateProgress(50)
                // Handler() takes the calling thread's Looper; proceedAfterDelay navigates before
                // it sets progress to 100.
                Handler().postDelayed({ proceedAfterDelay(activity) }, 1000)
            }
        }
    }

    private fun proceedAfterDelay(activity: SplashCNSDActivity) {
        activity.navigateToMain()
        activity.updateProgress(100)
    }

    override fun onComplete() {}
}
