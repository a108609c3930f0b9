/*
 * Shows how today's foreground time is split across apps. initView wires a RecyclerView that does
 * not scroll to a UsageListView adapter holding displayItems. Each onResume rebuilds everything.
 * It queries usage events and stats from the start of the current day up to now through the shared
 * UseTimeDataManager instance. It then turns the stats into PackageInfo entries for named,
 * non-system apps other than this one, sorts them by used time and converts each one to a
 * percentage of AppState.totalUseTime. Finally it appends the unranked AppState.appBeans, copies
 * the rows into displayItems and notifies the adapter.
 */
package com.zalderel.android.view.activity

import android.annotation.SuppressLint
import android.app.usage.UsageEvents
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.annotation.RequiresApi
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalderel.android.App
import com.zalderel.android.R.id
import com.zalderel.android.base.BaseActivity
import com.zalderel.android.bean.AppBean
import com.zalderel.android.bean.ElectricityUsageDetailsBean
import com.zalderel.android.bean.PackageInfo
import com.chaonengshengdian.com.R
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import app.AppState
import app.adapter.UsageListView
import app.core.TimeUtils
import app.core.UsageStatsUtils
import app.core.UseTimeDataManager
import app.ui.page.AppDetailsOpener

class PowerConsumptionDetectionCNSDActivity : BaseActivity() {
    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    /** 当前页面最终要显示的列表 */
    private val displayItems: MutableList<ElectricityUsageDetailsBean.ElectricityUsageDetailsTwo> = ArrayList()
    /**
     * Staging list that is filled during onResume and copied into displayItems at the end, so the
     * adapter's list only receives the final ordered rows.
     */
    private val usageDetails = mutableListOf<ElectricityUsageDetailsBean.ElectricityUsageDetailsTwo>()
    /**
     * Null until initView runs; onResume checks for this before notifying.
     */
    private var adapter: UsageListView? = null
    /**
     * Sorted copy of manager.packageInfos from the last refresh that took the events path. Other
     * paths leave it untouched, so its old entries still decide which appBeans count as already
     * ranked.
     */
    var mPackageInfoList = ArrayList<PackageInfo>()
    @RequiresApi(api = Build.VERSION_CODES.N)
    @SuppressLint("SuspiciousIndentation")
    override fun initView() {
        (findViewCached(id.ivPageBack) as ImageView).setOnClickListener { v: View ->
            onBackClick(this, v)
        }

        try {
           val mPowerProfile = Class.forName("com.android.internal.os.PowerProfile")
                .getConstructor(Context::class.java).newInstance(this@PowerConsumptionDetectionCNSDActivity)
           val mBatteryCapacity = Class.forName("com.android.internal.os.PowerProfile")
                .getMethod("getBatteryCapacity").invoke(mPowerProfile)
           val batteryCapacity = mBatteryCapacity as Double
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }


        adapter = UsageListView(displayItems)
        // 创建布局管理器
        val layoutManager: LinearLayoutManager = object : LinearLayoutManager(App.application) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        adapter!!.onEntryClick = AppDetailsOpener(this)

        (findViewCached(id.my_rv) as RecyclerView).setLayoutManager(layoutManager)
        (findViewCached(id.my_rv) as RecyclerView).setAdapter(adapter)

    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public override fun onResume() {
        super.onResume()
        // Both lists and the running total are reset first because every later step appends or
        // adds to them. Without this, each resume would repeat the rows and inflate the total.
        usageDetails.clear()
        displayItems.clear()
        AppState.totalUseTime = 0
        AppState.loadAppBeans(this)

        // Creates the shared manager on the first resume and reuses it afterwards, so its lists
        // persist between refreshes.
        if (UseTimeDataManager.instance == null) {
            UseTimeDataManager.instance = UseTimeDataManager(this)
        }
        val manager = UseTimeDataManager.instance
            ?: throw NullPointerException()
        ArrayList<Any>()

        // 定义时间段
        val eventsEnd = System.currentTimeMillis()
        // Events and stats each cover the span from TimeUtils.startOfDay of the current time up to
        // that time, read with two separate clock calls.
        val eventsStart: Long = TimeUtils.startOfDay(eventsEnd)
        manager.events = UsageStatsUtils.queryEvents(manager.context, eventsStart, eventsEnd)
        val endTime = System.currentTimeMillis()
        val startTime = TimeUtils.startOfDay(endTime)
        manager.usageStats = (UsageStatsUtils.queryUsageStats(manager.context, startTime, endTime))
        // 0：有events；1：无events但有stats；2：都没有
        var refreshResult = 2
        val events = manager.events
        // Only the non-empty events path builds rows with rates; values 1 and 2 differ only in
        // what gets logged.
        if (events != null && events.size != 0) {
            //对events做预处理，只保留EVENT_TYPE为1和2的项(一次完整的使用事件由打开和关闭构成）
            val filteredEvents: MutableList<UsageEvents.Event> = ArrayList<UsageEvents.Event>()
            for (i in 0 until events.size) {
                if (events[i].eventType == UsageEvents.Event.MOVE_TO_FOREGROUND || events[i].eventType == UsageEvents.Event.MOVE_TO_BACKGROUND) filteredEvents.add(
                    events[i]
                )
            }
            manager.filteredEvents = (filteredEvents)
            manager.filterEvents(0)
            // Cleared before rebuilding so that entries from an earlier resume are not kept.
            manager.packageInfos.clear()
            //将每个应用封装到PackageInfo，其中去除系统应用和无应用名的应用
            for (i in manager.usageStats.indices) {
                val context: Context = manager.context
                // Stays false when the package name is empty or the lookup throws
                // NameNotFoundException, so such packages are not dropped as system apps.
                var isSystemApp: Boolean = false
                if (!TextUtils.isEmpty(manager.usageStats[i].packageName)){
                    try {
                        val pi: ApplicationInfo? = context.packageManager.getApplicationInfo(manager.usageStats[i].packageName, 0)
                        isSystemApp = pi != null && pi.flags and ApplicationInfo.FLAG_SYSTEM != 0
                    } catch (e: PackageManager.NameNotFoundException) {
                        e.printStackTrace()
                    }
                }
                if (!isSystemApp) {
                        val appName = manager.getAppName(
                            context,
                            manager.usageStats.get(i).getPackageName()
                        )
                        // Passes for any non-null, non-empty name, because a name whose trimmed
                        // length is non-zero also has a non-zero length; a name made of a single
                        // space still passes.
                        if (appName != null && appName.length != 0 || (appName != null) && (appName.trim { it <= ' ' }
                            .length != 0)) {
                        //排除本身
                        if(!(manager.usageStats.get(i)
                            .getPackageName()).equals(App.application.getPackageName())) {
                            val usedPackageName = manager.usageStats.get(i).getPackageName()
                            var usedTime = 0L
                            // Adds up every usageTimeList entry for this package; for example,
                            // entries of 30000 and 45000 give 75000.
                            for (k in manager.usageTimeList.indices) {
                                if (manager.usageTimeList[k].packageName == usedPackageName) {
                                    usedTime += manager.usageTimeList[k].usedTime
                                }
                            }
                            Log.i(
                                "UseTimeLog", "  calculateUseTime : " + usedTime
                            )
                            val packageManager = context.packageManager
                            var appIcon: Drawable?
                            try {
                                appIcon = packageManager.getApplicationIcon(
                                    packageManager.getApplicationInfo(
                                        manager.usageStats.get(i).packageName,
                                        PackageManager.GET_META_DATA
                                    )
                                )
                            } catch (e: PackageManager.NameNotFoundException) {
                                e.printStackTrace()
                                appIcon = null
                            }
                            manager.packageInfos.add(
                                PackageInfo(
                                    0,
                                    usedTime,
                                    manager.usageStats.get(i)
                                        .packageName, manager.getAppName(
                                        context,
                                        manager.usageStats.get(i)
                                            .packageName
                                    ), appIcon
                                )
                            )
                        }
                        }
                }
            }

            // 计算跳转次数
            for (i in manager.packageInfos.indices) {
                // Each usageTimeList entry with the same package name adds one, so a package with
                // three entries gets three addCount calls.
                val pkgName: String = manager.packageInfos.get(i).getmPackageName()
                for (j in manager.usageTimeList.indices) {
                    if (pkgName == manager.usageTimeList.get(j)
                            .packageName
                    ) {
                        manager.packageInfos.get(i).addCount()
                    }
                }
            }
            // Set whenever events were found, even if every stat was filtered out and packageInfos
            // is empty.
            refreshResult = 0
        } else { //events为空时
            Log.i(
                "UseTimeLog",
                " UseTimeDataManager-refreshData()   未查到events"
            )
            val stats = manager.usageStats
            if (stats != null && stats.size != 0) { // stats不为空
                refreshResult = 1
            } else { //stats为空
                Log.i(
                    "UseTimeLog",
                    " UseTimeDataManager-refreshData()   未查到stats"
                )
            }
        }

        if (refreshResult == 0) {
            Log.i(
                "UseTimeLog",
                StringBuilder(" UseTimeDataManager-getmPackageInfoListOrderByTime()   排序前：mPackageInfoList.size()")
                    .append(manager.packageInfos.size)
                    .toString()
            )
            // Swap sort into descending used time, in which each position i ends up holding the
            // largest remaining value. For times 10, 30, 20, the pass at i=0 gives 30, 10, 20 and
            // the pass at i=1 gives 30, 20, 10. Equal times are never swapped.
            for (i in manager.packageInfos.indices) {
                for (j in i + 1 until manager.packageInfos.size) {
                    if (manager.packageInfos.get(i)
                            .getmUsedTime() < manager.packageInfos.get(j).getmUsedTime()
                    ) {
                        val temp = manager.packageInfos.get(i)
                        manager.packageInfos[i] = manager.packageInfos[j]
                        manager.packageInfos[j] = temp
                    }
                }
            }
            Log.i(
                "UseTimeLog",
                StringBuilder(" UseTimeDataManager-getmPackageInfoListOrderByTime()   排序后：mPackageInfoList.size()")
                    .append(manager.packageInfos.size)
                    .toString()
            )

                mPackageInfoList.clear()
                mPackageInfoList.addAll(manager.packageInfos)

                // AppState.totalUseTime was reset to 0 at the start of onResume, so after this
                // loop it equals the sum of all ranked used times.
                for(packageInfo in mPackageInfoList){
                    AppState.totalUseTime += packageInfo.getmUsedTime()
                }

                for(packageInfo in mPackageInfoList){
                    var useRate = 0f
                    // Only apps with a positive used time get a computed rate; the rest keep a
                    // rate of 0.
                    if(packageInfo.getmUsedTime() > 0){
                        val usedTime = packageInfo.getmUsedTime().toFloat()
                        val percent = usedTime / AppState.totalUseTime * 100
                        // The pattern keeps at most two decimals, and US symbols make the
                        // separator a dot that toFloat can parse. For 30000 out of 120000 the
                        // percent is 25.0, formatted as "25"; for 1 out of 3 it is 33.333...,
                        // formatted as "33.33".
                        val decimalFormat = DecimalFormat("####.##", DecimalFormatSymbols(Locale.US))
                        useRate = decimalFormat.format(percent).toFloat()
                    }
                    // useRate is joined as a Float, so a rate of 25 shows as "25.0" followed by
                    // the percent sign.
                    usageDetails.add(
                        ElectricityUsageDetailsBean.ElectricityUsageDetailsTwo(
                            packageInfo.getmAppName(),
                            "使用率：" + useRate + "%",
                            packageInfo.getmAppIcon(),
                            packageInfo.getmPackageName()
                        )
                    )
                }
        }

            // appBeans come from AppState.loadAppBeans earlier in onResume. Any whose package is
            // not in mPackageInfoList is added after the ranked rows with an empty rate text.
            for (appBean in AppState.appBeans) {
                // Collection.stream needs API level 24, which matches the Build.VERSION_CODES.N
                // requirement on this method.
                val isRanked = mPackageInfoList.stream()
                    .anyMatch { x: PackageInfo -> appBean.isSamePackage(x) }
                if (!isRanked) {
                    usageDetails.add(
                        ElectricityUsageDetailsBean.ElectricityUsageDetailsTwo(
                            appBean.getName(),
                            "",
                            appBean.icon,
                            appBean.getPackageName()
                        )
                    )
                }
            }

            for (i in usageDetails.indices) {
                displayItems.add(usageDetails[i])
            }
            // Skips the notify when initView has not created the adapter yet.
            if(adapter != null){
                adapter!!.notifyDataSetChanged()
            }

    }

    override fun getLayoutId(): Int {
        return R.layout.rysd_ui_activity_power_consumption_detection
    }

    companion object {
        fun onBackClick(activity: PowerConsumptionDetectionCNSDActivity, view: View) {
            activity.finish()
        }
        fun AppBean.isSamePackage(packageInfo: PackageInfo): Boolean {
            return (packageInfo.getmPackageName() == this.getPackageName())
        }
    }

    /**
     * Caches only lookups that find a view. The return inside getOrPut exits with null before
     * storing, so a missing id is retried on each call.
     */
    fun findViewCached(id: Int): View? {
        return viewCache.getOrPut(id) { findViewById(id) ?: return null }
    }

}
