/*
 * Shows a calendar that marks stored charging dates, counts the ones in the current month, and can
 * load a feed ad below it. initView reads a JSON list of dash-separated date strings from
 * preferences and passes that same list to the calendar's select listener. It then turns each
 * parsable entry into a scheme mark on the calendar and writes the current-month count to a text
 * view. When ads are enabled, the callback is set on the shared FeedAdLoader before requestFeedAd
 * is called.
 */
package com.zalderel.android.view.activity

import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.RequiresApi
import com.zalderel.android.R
import com.zalderel.android.base.BaseActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import ad.feed.ExpressRenderListener
import ad.feed.FeedAdLoader
import ad.feed.FeedAdLoader.LoadCallback
import app.AppState
import app.ui.page.CalendarDateListener
import app.core.PreferenceHelper

class ChargingRecordCNSDActivity : BaseActivity(){
    /**
     * Set to 0 when the activity is created and increased once for each stored entry in the
     * current year and month; no shown code resets it.
     */
    var chargingCount = 0
    private fun closeOnBack(activity: ChargingRecordCNSDActivity, v: View) {
        activity.finish()
    }

    @RequiresApi(Build.VERSION_CODES.N)
    override fun initView() {
        findViewById<ImageView>(R.id.ivPageBack).setOnClickListener{closeOnBack(this@ChargingRecordCNSDActivity,it)}

        // The current year, month and day are read from the calendar view and used for the range,
        // the month label and the count.
        val curYear: Int = findViewById<CalendarView>(R.id.calendarView).getCurYear()
        val curMonth: Int = findViewById<CalendarView>(R.id.calendarView).getCurMonth()
        val curDay: Int = findViewById<CalendarView>(R.id.calendarView).getCurDay()

        val min = Calendar()
        min.year = 2021
        min.month = 1
        min.day = 1
        val cur = Calendar()
        cur.year = curYear
        cur.month = curMonth
        cur.day = curDay

        // The selectable range is set only when the minimum's toString compares lower than or
        // equal to the current date's; if not, the view keeps its default range.
        if (min.toString().compareTo(cur.toString()) <= 0) {
            findViewById<CalendarView>(R.id.calendarView).setRange(2021, 1, 1, curYear, curMonth, curDay)
        }

        // Shows the bare month number, with no padding or year.
        findViewById<TextView>(R.id.tvCurrentMonth).setText(curMonth.toString())

        val dateList=HashMap<String,Calendar>()

        val chargingDates: MutableList<String> = ArrayList()
        // This is expected to hold a JSON array of strings. A missing or empty value leaves
        // chargingDates empty. Malformed JSON makes fromJson throw, and nothing here catches it.
        val spStr = PreferenceHelper.getInstance().getString("phone_charging_records","")
        if(!TextUtils.isEmpty(spStr)){
            val type = object : TypeToken<List<String>>() {}.type
            chargingDates.addAll(Gson().fromJson(spStr,type))
        }


        // The listener gets the list after it has been filled from preferences.
        findViewById<CalendarView>(R.id.calendarView).setOnCalendarSelectListener(CalendarDateListener(this, chargingDates))


        for (string in chargingDates) {

            // Only entries that split into exactly three parts are used; each part must parse as
            // an Int, or toInt throws and the rest of initView does not run.
            val parts =string.split("-")
            if(parts.size==3){
                val year=parts[0].toInt()
                val month=parts[1].toInt()
                val day=parts[2].toInt()
                // Only entries in the current year and month are counted, but every valid entry is
                // still marked on the calendar.
                if(year==curYear && month==curMonth){
                    chargingCount++
                }

                // This object only supplies the map key through toString; the value stored is a
                // separate Calendar with the same fields. Duplicate entries produce the same key,
                // so each is marked once, though each still adds to the count.
                val calendarDate=Calendar()
                calendarDate.year=year
                calendarDate.month=month
                calendarDate.day=day
                calendarDate.schemeColor=-0xbf24db
                calendarDate.scheme="假"
                dateList[calendarDate.toString()]= Calendar().apply {
                    this.year=year
                    this.month=month
                    this.day=day
                    this.schemeColor=-0xbf24db
                    this.scheme="假"                }
            }
        }
        findViewById<TextView>(R.id.tvChargingCount).text=chargingCount.toString()
        // All marks are passed to the view in one call, after the loop has finished.
        findViewById<CalendarView>(R.id.calendarView).setSchemeDate(dateList)


        if (AppState.adEnabled) {
            val loadCallback = object : LoadCallback {
                // On success, nothing is added if no ad is cached. Otherwise the container is
                // cleared, and only an express ad gets a render listener and is rendered. onError
                // leaves the container as it is.
                override fun onSuccess() {
                    val container: ViewGroup = findViewById<FrameLayout>(R.id.charging_record_container)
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
                            ad.setExpressRenderListener(ExpressRenderListener(ad, this@ChargingRecordCNSDActivity, container))
                            ad.render()
                        }
                    }
                }

                override fun onError() {

                }
            }
            // The loader is a shared object, so its listener and context are set to this activity
            // before the request starts.
            FeedAdLoader.listener = loadCallback
            FeedAdLoader.appContext = this
            FeedAdLoader.requestFeedAd()
        }

    }

    override fun getLayoutId() = com.chaonengshengdian.com.R.layout.rysd_ui_activity_charging_record
}
