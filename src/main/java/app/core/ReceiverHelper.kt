/*
 * Holds one BroadcastReceiver for power connect and disconnect. A connect appends a dated charging
 * record, and both actions post a ChargeElectricityEvent to RxBus. register stores the given
 * activity in context and registers the receiver on that activity.
 */
package app.core

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import app.event.ChargeElectricityEvent
import app.ui.page.StringListTypeToken
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 电源接入/断开广播：接入时记下当天日期（充电记录）并发送 ChargeElectricityEvent(888)，
 * 断开时发送 ChargeElectricityEvent(999)
 */
object ReceiverHelper {
    lateinit var context: Context

    val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                Intent.ACTION_POWER_CONNECTED -> {
                    addChargingRecord()
                    // The record is written before the event is posted, so subscribers that read
                    // phone_charging_records already see today's entry.
                    RxBus.subject.onNext(ChargeElectricityEvent(888))
                }
                Intent.ACTION_POWER_DISCONNECTED -> RxBus.subject.onNext(ChargeElectricityEvent(999))
            }
        }
    }

    fun register(activity: Activity) {
        context = activity
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_POWER_CONNECTED)
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED)
        // From Android 13 the exported flag is passed; older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED)
        } else {
            activity.registerReceiver(receiver, filter)
        }
    }

    /** 在 phone_charging_records（JSON 字符串数组）末尾加上今天的 "yyyy-M-d" */
    private fun addChargingRecord() {
        val prefs = PreferenceHelper.getInstance()
        val gson = Gson()
        val records = ArrayList<String>()
        val json = prefs.getString("phone_charging_records", "")
        if (!json.isNullOrEmpty()) {
            records.addAll(gson.fromJson<List<String>>(json, StringListTypeToken().type))
        }
        // Month and day have no leading zero, so the fifth of March is stored as year-3-5. Two
        // connects on the same day add two equal entries.
        records.add(SimpleDateFormat("yyyy-M-d", Locale.getDefault()).format(Date()))
        prefs.putString("phone_charging_records", gson.toJson(records))
    }
}
