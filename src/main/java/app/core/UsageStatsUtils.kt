package app.core

import android.app.usage.UsageEvents
import android.app.usage.UsageStats
import android.app.usage.UsageStatsManager
import android.content.Context

/**
 * 读取系统使用情况（需要“使用情况访问权限”，没有时得到空列表）
 */
object UsageStatsUtils {
    /** [start]..[end] 之间的所有使用事件，按时间先后 */
    fun queryEvents(context: Context, start: Long, end: Long): ArrayList<UsageEvents.Event> {
        val list = ArrayList<UsageEvents.Event>()
        val manager = context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        val events = manager.queryEvents(start, end) ?: return list
        while (events.hasNextEvent()) {
            val event = UsageEvents.Event()
            events.getNextEvent(event)
            list.add(event)
        }
        return list
    }

    /** [start]..[end] 之间各应用的使用统计，每个包一条 */
    fun queryUsageStats(context: Context, start: Long, end: Long): List<UsageStats> {
        val manager = context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        return ArrayList(manager.queryAndAggregateUsageStats(start, end).values)
    }
}
