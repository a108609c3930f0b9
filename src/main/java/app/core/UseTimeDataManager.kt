package app.core

import android.app.usage.UsageEvents
import android.app.usage.UsageStats
import android.content.Context
import android.content.pm.PackageManager
import com.zalderel.android.bean.PackageInfo

/**
 * 当天应用使用数据：原始事件、统计、由前后台事件配对得到的每次使用记录，以及按应用汇总的结果
 */
class UseTimeDataManager(val context: Context) {
    var events: List<UsageEvents.Event>? = null
    var usageStats: List<UsageStats> = ArrayList()
    var filteredEvents: MutableList<UsageEvents.Event> = ArrayList()
    val usageTimeList = ArrayList<UsageTime>()
    val packageInfos = ArrayList<PackageInfo>()

    /** 一次使用：应用从切到前台到切到后台的时长(ms) */
    class UsageTime(val packageName: String, val usedTime: Long)

    /**
     * 从 [start] 起，把 filteredEvents 中每个切到前台的事件与同一应用随后的切到后台事件配对，
     * 得到使用记录放入 usageTimeList；start 为 0 时先清空。没有配对的前台事件不计。
     */
    fun filterEvents(start: Int) {
        if (start == 0) usageTimeList.clear()
        for (i in start until filteredEvents.size) {
            val open = filteredEvents[i]
            if (open.eventType != UsageEvents.Event.MOVE_TO_FOREGROUND) continue
            val close = filteredEvents.subList(i + 1, filteredEvents.size)
                .firstOrNull { it.packageName == open.packageName } ?: continue
            if (close.eventType == UsageEvents.Event.MOVE_TO_BACKGROUND) {
                usageTimeList.add(UsageTime(open.packageName, close.timeStamp - open.timeStamp))
            }
        }
    }

    /** 应用名，找不到时为 "" */
    fun getAppName(context: Context, packageName: String): String {
        val pm = context.packageManager
        return try {
            pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString()
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }

    companion object {
        var instance: UseTimeDataManager? = null
    }
}
