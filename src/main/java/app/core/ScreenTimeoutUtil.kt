/*
 * Logs the screen timeout, given in milliseconds, as whole seconds; 30000 prints 30 and 45500
 * prints 45.
 */
package app.core

import android.util.Log

/**
 * 记录打开熄屏设置时的当前熄屏时间，短（50 秒以下）与长分开记
 */
object ScreenTimeoutUtil {
    private const val TAG = "ScreenTimeout"

    fun handleShortTimeout(timeout: Int) {
        Log.i(TAG, "当前熄屏时间较短: ${timeout / 1000}秒")
    }

    fun handleLongTimeout(timeout: Int) {
        Log.i(TAG, "当前熄屏时间较长: ${timeout / 1000}秒")
    }
}
