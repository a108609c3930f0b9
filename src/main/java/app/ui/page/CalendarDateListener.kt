/*
 * Recounts charging records when a day is picked. Every "year-month-day" string in dateStrings
 * whose year and month match the selected calendar is counted into the activity's chargingCount,
 * and the month number and count are shown.
 */
package app.ui.page

import android.widget.TextView
import com.zalderel.android.R
import com.zalderel.android.view.activity.ChargingRecordCNSDActivity
import com.haibin.calendarview.CalendarView
import com.haibin.calendarview.Calendar

/**
 * 日历日期选择监听器
 */
class CalendarDateListener(
    private val activity: ChargingRecordCNSDActivity,
    private val dateStrings: MutableList<String>
) : CalendarView.OnCalendarSelectListener {
    // calendar.year 为年，calendar.month 为月
    override fun onCalendarSelect(calendar: Calendar, selected: Boolean) {
        // Reset first, because the count accumulates on the activity field.
        activity.chargingCount = 0
        activity.findViewById<TextView>(R.id.tvCurrentMonth).text=calendar.month.toString()
        dateStrings.forEach {
            // 将字符串按"-"分割成年、月、日
            val parts = it.split("-")
            // Entries without exactly three dash-separated parts are skipped; a non-numeric part
            // makes toInt throw.
            if (parts.size == 3) {
                val year = parts[0].toInt()
                val month = parts[1].toInt()
                val day = parts[2].toInt()
                // 判断年、月匹配才计数
                if (year == calendar.year && month == calendar.month) {
                    activity.chargingCount++
                }
            }
        }
        activity.findViewById<TextView>(R.id.tvChargingCount).text=activity.chargingCount.toString()
    }

    override fun onCalendarOutOfRange(calendar: Calendar) {
    }

}
