/*
 * Shows two tabs of battery information that share one list and one adapter: estimated usage times
 * and battery status details. initView reads the total battery capacity through reflection, scales
 * it by AppState.level into batteryCapacity, and builds the usage list. After that it creates the
 * adapter and a RecyclerView that does not scroll vertically. Each tab click recolors the two
 * labels, clears and refills usageList in place, and tells the adapter to refresh. When ads are
 * enabled, a callback is set on FeedAdLoader and then a feed ad is requested.
 */
package com.zalderel.android.view.activity

import android.annotation.SuppressLint
import android.content.Context
import android.os.BatteryManager
import android.os.Build
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalderel.android.App
import com.zalderel.android.base.BaseActivity
import com.zalderel.android.bean.ElectricityUsageDetailsBean
import com.chaonengshengdian.com.R
import ad.feed.ExpressRenderListener
import ad.feed.FeedAdLoader
import ad.feed.FeedAdLoader.LoadCallback
import app.AppState
import app.adapter.UsageListView

class ElectricityUsageDetailsCNSDActivity:BaseActivity() {

    //当前剩余电量
    var batteryCapacity = 0

    //使用电量详情 数据
    val usageList: MutableList<ElectricityUsageDetailsBean.ElectricityUsageDetailsTwo> = mutableListOf()

    //预留列表（未使用）
    init {
        ArrayList<Any>()
        ArrayList<Any>()
    }

    //使用详情适配器
    private var adapter: UsageListView? = null

    private fun closeOnBack(activity:ElectricityUsageDetailsCNSDActivity,v: View){
        activity.finish()
    }
    /**
     * Highlights the usage-time label, greys the battery label, and rebuilds the estimate rows.
     */
    private fun showUsageTimes(activity:ElectricityUsageDetailsCNSDActivity,v: View){
        activity.findViewById<TextView>(com.zalderel.android.R.id.kysc_tv).setTextColor(ContextCompat.getColor(activity,R.color.color_49D665))
        activity.findViewById<TextView>(com.zalderel.android.R.id.dcxx_tv).setTextColor(ContextCompat.getColor(activity,R.color.deepGray))
        activity.buildUsageList()

    }

    /**
     * Replaces the list contents with six status rows built from values read from AppState at the
     * time of the click.
     */
    private fun showBatteryDetails(activity:ElectricityUsageDetailsCNSDActivity,v: View){
        activity.findViewById<TextView>(com.zalderel.android.R.id.dcxx_tv).setTextColor(ContextCompat.getColor(activity,R.color.color_49D665))
        activity.findViewById<TextView>(com.zalderel.android.R.id.kysc_tv).setTextColor(ContextCompat.getColor(activity,R.color.deepGray))

        usageList.clear()
        // A health code not listed here, including a default of 0, shows as an empty string.
        var healthText = when (AppState.health) {
            BatteryManager.BATTERY_HEALTH_UNKNOWN -> "未知"
            BatteryManager.BATTERY_HEALTH_GOOD -> "良好"
            BatteryManager.BATTERY_HEALTH_OVERHEAT -> "过热"
            BatteryManager.BATTERY_HEALTH_DEAD -> "没电"
            BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE -> "过电压"
            BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE -> "未知错误"
            BatteryManager.BATTERY_HEALTH_COLD -> "温度过低"
            else -> ""        }
        usageList.add(
            ElectricityUsageDetailsBean.ElectricityUsageDetailsTwo("健康状态", healthText, ContextCompat.getDrawable(this@ElectricityUsageDetailsCNSDActivity,
                R.mipmap.icon_app_logo))
        )
        // This row always shows the fixed text "100", whatever the device reports.
        usageList.add(
            ElectricityUsageDetailsBean.ElectricityUsageDetailsTwo("最大电量", "100", ContextCompat.getDrawable(this@ElectricityUsageDetailsCNSDActivity,
                R.mipmap.icon_app_logo))
        )
        usageList.add(
            ElectricityUsageDetailsBean.ElectricityUsageDetailsTwo("当前电量", "${AppState.level}%", ContextCompat.getDrawable(this@ElectricityUsageDetailsCNSDActivity,
                R.mipmap.icon_app_logo))
        )
        usageList.add(
            ElectricityUsageDetailsBean.ElectricityUsageDetailsTwo("电池温度", "${AppState.temperature}℃", ContextCompat.getDrawable(this@ElectricityUsageDetailsCNSDActivity,
                R.mipmap.icon_app_logo))
        )
        usageList.add(
            ElectricityUsageDetailsBean.ElectricityUsageDetailsTwo("电池电压", "${AppState.voltage}mv", ContextCompat.getDrawable(this@ElectricityUsageDetailsCNSDActivity,
                R.mipmap.icon_app_logo))
        )

        usageList.add(
            ElectricityUsageDetailsBean.ElectricityUsageDetailsTwo("电池工艺", AppState.technology.toString(), ContextCompat.getDrawable(this@ElectricityUsageDetailsCNSDActivity,
                R.mipmap.icon_app_logo))
        )
        // The list is the same instance the adapter already holds, so the full refresh is what
        // redraws the new rows.
        adapter?.setList(this@ElectricityUsageDetailsCNSDActivity.usageList)
        adapter?.notifyDataSetChanged()
    }

    /** 使用电量详情 界面布局id */
    override fun getLayoutId() = R.layout.rysd_ui_activity_electricity_usage_details

    @SuppressLint("SuspiciousIndentation")
    @RequiresApi(Build.VERSION_CODES.N)
    override fun initView() {
        findViewById<ImageView>(com.zalderel.android.R.id.ivPageBack).setOnClickListener{closeOnBack(this@ElectricityUsageDetailsCNSDActivity,it)}

        findViewById<LinearLayout>(com.zalderel.android.R.id.kysc_ll).setOnClickListener { showUsageTimes(this@ElectricityUsageDetailsCNSDActivity,it) }
        findViewById<LinearLayout>(com.zalderel.android.R.id.dcxx_ll).setOnClickListener { showBatteryDetails(this@ElectricityUsageDetailsCNSDActivity,it) }
        var capacity = 0.0
        // Any exception, such as a missing class or method, is printed and gives 0.0. A non-Double
        // result would throw ClassCastException, which the same catch also turns into 0.0.
        capacity = try {
            val powerProfileClass = Class.forName("com.android.internal.os.PowerProfile")
            val constructor = powerProfileClass.getConstructor(Context::class.java)
            val mPowerProfile = constructor.newInstance(this)
            val getBatteryCapacity = Class.forName("com.android.internal.os.PowerProfile")
                .getMethod("getBatteryCapacity")
            getBatteryCapacity.invoke(mPowerProfile) as Double
        } catch (e: Exception) {
            e.printStackTrace()
            0.0
        }
        //capacity为电池总容量，AppState.level为当前电量百分比
        batteryCapacity = (capacity / 100 * AppState.level).toInt()
        // The list is built before the adapter exists, so the adapter is created with rows already
        // in it.
        buildUsageList()
        adapter = UsageListView(usageList)
        //禁止RecyclerView纵向滚动
        val layoutManager = object : LinearLayoutManager(App.application) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        findViewById<RecyclerView>(com.zalderel.android.R.id.my_rv).layoutManager = layoutManager
        findViewById<RecyclerView>(com.zalderel.android.R.id.my_rv).adapter = adapter

        if (AppState.adEnabled) {
            val loadCallback = object : LoadCallback {
                // On success, nothing is added if no ad is cached. Otherwise the container is
                // cleared, and only an express ad gets a render listener and is rendered. onError
                // does nothing.
                override fun onSuccess() {
                    val container: ViewGroup = findViewById<FrameLayout>(com.zalderel.android.R.id.electricity_usage_container)
                    val ad = FeedAdLoader.feedAd
                    if (ad == null) {
                        Log.i("TTMediationSDK", "请先加载广告或等待广告加载完毕后再调用show方法")
                    } else {
                        container.removeAllViews()

                        Log.i("TTMediationSDK", "button text " + ad.getButtonText())
                        Log.i("TTMediationSDK", "isReady = " + ad.mediationManager.isReady)
                        Log.i("TTMediationSDK", "isExpress = " + ad.mediationManager.isExpress)
                        //设置渲染监听器
                        if (ad.mediationManager.isExpress) {
                            ad.setExpressRenderListener(ExpressRenderListener(ad, this@ElectricityUsageDetailsCNSDActivity, container))
                            ad.render()
                        }
                    }
                }

                override fun onError() {

                }
            }
            // The listener and context are set on the shared loader before the request, so
            // onSuccess can reach this activity's container.
            FeedAdLoader.listener = loadCallback
            FeedAdLoader.appContext = this
            FeedAdLoader.requestFeedAd()
        }
    }

    /**
     * Each row multiplies batteryCapacity by a fixed factor and truncates the result to whole
     * minutes, then shows it as hours and remaining minutes. For example, 2000 × 0.2999 = 599.8
     * becomes 599, shown as 9小时59分钟 (599 / 60 = 9 and 599 % 60 = 59).
     */
    fun buildUsageList() {
        usageList.clear()

        //待机
        val standByTime = (batteryCapacity * 0.2999).toInt()
        usageList.add(ElectricityUsageDetailsBean.ElectricityUsageDetailsTwo("待机", "${standByTime / 60}小时${standByTime % 60}" +
                "分钟", ContextCompat.getDrawable(this@ElectricityUsageDetailsCNSDActivity,
            R.mipmap.icon_app_logo)))
        //打电话
        val phoneTime = (batteryCapacity * 0.2305).toInt()
        usageList.add(ElectricityUsageDetailsBean.ElectricityUsageDetailsTwo("打电话", "${phoneTime / 60}小时${phoneTime % 60}" +
                "分钟", ContextCompat.getDrawable(this@ElectricityUsageDetailsCNSDActivity,
            R.mipmap.icon_app_logo)))

        //听音乐
        val musicTime = (batteryCapacity * 0.2398).toInt()
        usageList.add(ElectricityUsageDetailsBean.ElectricityUsageDetailsTwo("听音乐", "${musicTime / 60}小时${musicTime % 60}" +
                "分钟", ContextCompat.getDrawable(this@ElectricityUsageDetailsCNSDActivity,
            R.mipmap.icon_app_logo)))
        //看电影
        val movieTime = (batteryCapacity * 0.1817).toInt()
        usageList.add(ElectricityUsageDetailsBean.ElectricityUsageDetailsTwo("看电影", "${movieTime / 60}小时${movieTime % 60}" +
                "分钟", ContextCompat.getDrawable(this@ElectricityUsageDetailsCNSDActivity,
            R.mipmap.icon_app_logo)))
        //玩游戏
        val gameTime = (batteryCapacity * 0.0907).toInt()
        usageList.add(ElectricityUsageDetailsBean.ElectricityUsageDetailsTwo("玩游戏", "${gameTime / 60}小时${gameTime % 60}" +
                "分钟", ContextCompat.getDrawable(this@ElectricityUsageDetailsCNSDActivity,
            R.mipmap.icon_app_logo)))
        // The adapter is null during the first call from initView, so only later calls, from the
        // tab click, refresh it.
        adapter?.setList(usageList)
        adapter?.notifyDataSetChanged()
    }
}
