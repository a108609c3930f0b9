package app.ui

import android.os.Message
import com.zalderel.android.view.ClockCNSDActivity

class ClockTickThread(private val activity: ClockCNSDActivity) : Thread() {

    override fun run() {
        // Sends what=1 about once a second until the thread is interrupted.
        while (true) {
            try {
                sleep(1000)// 线程暂停1秒，单位毫秒
                val message = Message()
                message.what = 1  // 消息(一个整型值)
                activity.handler.sendMessage(message) // 每隔1秒发送一个msg给handler
            } catch (e: InterruptedException) {
                e.printStackTrace()
                return
            }
        }
    }
}
