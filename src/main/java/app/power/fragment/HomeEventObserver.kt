/*
 * Reacts to ChargeElectricityEvent items for a HomeFragment. Code 888 starts the owner's progress
 * timer. Code 999 cancels a running timer, resets its progress to 0 and sends a message with what
 * 2 to the owner's handler. Every charge event then logs and refreshes the owner's battery status,
 * while other items, errors and completion are ignored.
 */
package app.power.fragment

import android.os.Message
import android.util.Log

import com.zalderel.android.view.fragment.HomeFragment

import io.reactivex.observers.DisposableObserver

import app.event.ChargeElectricityEvent

/**
 * 处理 [HomeFragment] 收到的充电事件
 * @property owner HomeFragment
 */
class HomeEventObserver(private val owner: HomeFragment) : DisposableObserver<Any>() {
    override fun onNext(t: Any) {
        if (t is ChargeElectricityEvent) {
            if (t.code == 888) {
                owner.startProgressTimer()
            } else if (t.code == 999) {
                if (owner.chargeTimer != null) {
                    owner.chargeTimer?.cancel()
                    owner.chargeTimer = null
                    owner.chargeProgress = 0
                    val msg: Message = Message.obtain()
                    msg.arg1 = owner.chargeProgress
                    msg.what = 2 //msg.what 表示的是 handler 要处理的消息类型
                    owner.progressHandler.sendMessage(msg)
                }
            }
            Log.i(owner.logTag, " ChargeElectricityEvent==" + t)
            owner.updateBatteryStatus()
        }
    }

    override fun onError(throwable: Throwable) {}

    override fun onComplete() {}
}
