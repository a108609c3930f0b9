/*
 * Wraps one Timer around one TimerTask. start is ignored while a timer exists, and cancel stops
 * both the task and the timer and clears the field.
 */
package app.core

import java.util.Timer
import java.util.TimerTask

/**
 * 每 [period] 毫秒在计时线程上运行一次 [task]，首次在 start 后一个周期
 */
class ChargeProgressTask(private val period: Long, private val task: TimerTask) {
    private var timer: Timer? = null

    fun start() {
        if (timer != null) return
        timer = Timer().also { it.schedule(task, period, period) }
    }

    fun cancel() {
        task.cancel()
        timer?.cancel()
        timer = null
    }
}
