/*
 * Rounds a millisecond timestamp down to midnight of the same day in the default time zone by
 * zeroing the time fields of a Calendar.
 */
package app.core

import java.util.Calendar

object TimeUtils {
    /** [ms] 所在当天 0 点（本地时区）的时间戳 */
    fun startOfDay(ms: Long): Long {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = ms
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.timeInMillis
    }
}
