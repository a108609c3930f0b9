// Stands in for com.haibin.calendarview.Calendar (the CalendarView library's date), not served.
package com.haibin.calendarview

import java.util.Locale

/** A day of the calendar; month runs 1..12. A date with a scheme is marked in the calendar. */
class Calendar {
    /**
     * No date-based equals, unlike the library's Calendar.
     */
    var year = 0
    var month = 0
    var day = 0
    var scheme: String? = null
    var schemeColor = 0

    /** "yyyyMMdd": sorts as the dates do, and keys the scheme map. */
    override fun toString(): String = String.format(Locale.US, "%04d%02d%02d", year, month, day)
}
