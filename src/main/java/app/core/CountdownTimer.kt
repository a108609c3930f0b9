/*
 * Counts on the main thread by reposting one Runnable. With steps 3, onTick receives 1, 2 and 3
 * about one, two and three seconds after start, and onFinish runs right after the third tick.
 */
package app.core

import android.os.Handler
import android.os.Looper

/**
 * 在主线程上每秒走一步：第 1..[steps] 步各调用一次 onTick(step)，走完最后一步后调用 onFinish()
 */
open class CountdownTimer(private val steps: Int) {
    private val handler = Handler(Looper.getMainLooper())
    private var step = 0
    private val tick = object : Runnable {
        override fun run() {
            step++
            onTick(step)
            // With steps 0 or less, step 1 is still ticked once before onFinish.
            if (step >= steps) {
                onFinish()
            } else {
                handler.postDelayed(this, 1000)
            }
        }
    }

    open fun onTick(step: Int) {}

    open fun onFinish() {}

    fun start() {
        // Calling start again drops any pending tick, so only one chain runs, and it restarts from
        // step 1.
        cancel()
        step = 0
        handler.postDelayed(tick, 1000)
    }

    fun cancel() {
        handler.removeCallbacks(tick)
    }
}
