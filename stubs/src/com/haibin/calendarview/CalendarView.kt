// Stands in for com.haibin.calendarview.CalendarView (the CalendarView library), not served: one month
// drawn as a grid, with a selectable range, marked (scheme) dates and a select listener. A tap on a
// day selects it; a sideways swipe shows the next or previous month and selects its first day.
package com.haibin.calendarview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs
import java.util.Calendar as JavaCalendar

/**
 * A plain View drawing a single month, unlike the library's CalendarView, a ViewGroup whose months
 * page sideways and whose week bar is a separate view.
 */
class CalendarView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    interface OnCalendarSelectListener {
        fun onCalendarOutOfRange(calendar: Calendar)
        fun onCalendarSelect(calendar: Calendar, isClick: Boolean)
    }

    private val today = JavaCalendar.getInstance()
        .let { date(it.get(JavaCalendar.YEAR), it.get(JavaCalendar.MONTH) + 1, it.get(JavaCalendar.DAY_OF_MONTH)) }
    private var minDate = date(1900, 1, 1)
    private var maxDate = date(2099, 12, 31)
    private var schemes: Map<String, Calendar> = emptyMap()
    private var listener: OnCalendarSelectListener? = null
    private var selected = today
    private var shownYear = today.year
    private var shownMonth = today.month
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
    private var downX = 0f

    fun getCurYear() = today.year

    fun getCurMonth() = today.month

    fun getCurDay() = today.day

    fun setRange(minYear: Int, minMonth: Int, minDay: Int, maxYear: Int, maxMonth: Int, maxDay: Int) {
        minDate = date(minYear, minMonth, minDay)
        maxDate = date(maxYear, maxMonth, maxDay)
        invalidate()
    }

    /** Marks the dates of the map, keyed by Calendar.toString(). */
    fun setSchemeDate(dates: Map<String, Calendar>) {
        schemes = HashMap(dates)
        invalidate()
    }

    fun setOnCalendarSelectListener(listener: OnCalendarSelectListener) {
        this.listener = listener
    }

    /** Shows the month of the date and selects it. */
    fun scrollToCalendar(year: Int, month: Int, day: Int) {
        select(date(year, month, day), false)
    }

    private fun date(year: Int, month: Int, day: Int) = Calendar().also {
        it.year = year
        it.month = month
        it.day = day
    }

    private fun outOfRange(key: String) = key < minDate.toString() || key > maxDate.toString()

    private fun select(calendar: Calendar, isClick: Boolean) {
        schemes[calendar.toString()]?.let {
            calendar.scheme = it.scheme
            calendar.schemeColor = it.schemeColor
        }
        if (outOfRange(calendar.toString())) {
            listener?.onCalendarOutOfRange(calendar)
            return
        }
        selected = calendar
        shownYear = calendar.year
        shownMonth = calendar.month
        invalidate()
        listener?.onCalendarSelect(calendar, isClick)
    }

    private fun monthStart(offset: Int = 0): JavaCalendar = JavaCalendar.getInstance().apply {
        clear()
        set(shownYear, shownMonth - 1 + offset, 1)
    }

    /** Selects the first day of the month offset months from the shown one, or its first day in range. */
    private fun showMonth(offset: Int) {
        val start = monthStart(offset)
        val first = date(start.get(JavaCalendar.YEAR), start.get(JavaCalendar.MONTH) + 1, 1)
        val last = date(first.year, first.month, start.getActualMaximum(JavaCalendar.DAY_OF_MONTH))
        val min = minDate.toString()
        select(if (first.toString() < min && last.toString() >= min) date(minDate.year, minDate.month, minDate.day) else first, false)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Height here is four fifths of the width, unlike the library, where each row's height is
        // a fixed attribute.
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // A weekday row and six week rows, each a little lower than a column is wide.
        setMeasuredDimension(width, resolveSize(width * 4 / 5, heightMeasureSpec))
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> downX = event.x
            MotionEvent.ACTION_UP -> {
                val dx = event.x - downX
                // A swipe changes month only on release, with no drag or animation, unlike the
                // library's paging.
                if (abs(dx) > width / 4f) {
                    showMonth(if (dx < 0) 1 else -1)
                } else {
                    val start = monthStart()
                    val row = (event.y / (height / 7f)).toInt() - 1
                    val col = (event.x / (width / 7f)).toInt().coerceIn(0, 6)
                    val day = row * 7 + col - (start.get(JavaCalendar.DAY_OF_WEEK) - 1) + 1
                    if (row >= 0 && day in 1..start.getActualMaximum(JavaCalendar.DAY_OF_MONTH)) {
                        select(date(shownYear, shownMonth, day), true)
                    }
                }
            }
        }
        return true
    }

    override fun onDraw(canvas: Canvas) {
        val cellWidth = width / 7f
        val rowHeight = height / 7f
        val start = monthStart()
        val offset = start.get(JavaCalendar.DAY_OF_WEEK) - 1
        paint.textSize = rowHeight * 0.4f
        paint.color = Color.GRAY
        "日一二三四五六".forEachIndexed { i, name ->
            canvas.drawText(name.toString(), cellWidth * (i + 0.5f), rowHeight * 0.65f, paint)
        }
        // Only the shown month's days are drawn; by default the library also fills the grid with
        // days of the adjacent months.
        for (day in 1..start.getActualMaximum(JavaCalendar.DAY_OF_MONTH)) {
            val cell = offset + day - 1
            val x = cellWidth * (cell % 7 + 0.5f)
            val y = rowHeight * (cell / 7 + 1.5f)
            val key = date(shownYear, shownMonth, day).toString()
            paint.textSize = rowHeight * 0.4f
            if (key == selected.toString()) {
                paint.color = Color.LTGRAY
                canvas.drawCircle(x, y, rowHeight * 0.45f, paint)
            }
            paint.color = if (outOfRange(key)) Color.LTGRAY else Color.BLACK
            canvas.drawText(day.toString(), x, y + paint.textSize / 3, paint)
            schemes[key]?.let {
                paint.color = it.schemeColor
                paint.textSize = rowHeight * 0.25f
                canvas.drawText(it.scheme ?: "", x + cellWidth * 0.3f, y - rowHeight * 0.2f, paint)
            }
        }
    }
}
