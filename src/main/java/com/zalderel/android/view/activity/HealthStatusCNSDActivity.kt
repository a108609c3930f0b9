/*
 * Builds a read-only battery details screen from values already held in AppState, plus a design
 * capacity read through reflection on the platform's internal PowerProfile class. initData fills
 * the details list with eight label/value rows. Every row uses the same app icon, and the list is
 * bound to a RecyclerView that does not scroll vertically, through UsageListView. It then shows a
 * health percentage. A positive value stored in shared preferences under "phone_now_health_info"
 * takes priority. Otherwise a random value is drawn within a band chosen by the AppState.health
 * code and passed to DeviceStateUtils.saveHealthValue. The rows show whatever AppState holds when
 * initData runs, because nothing here reads the battery itself.
 */
package com.zalderel.android.view.activity

import android.annotation.SuppressLint
import android.content.Context
import android.os.BatteryManager
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalderel.android.App
import com.zalderel.android.R
import com.zalderel.android.base.BaseActivity
import com.zalderel.android.bean.ElectricityUsageDetailsBean
import com.chaonengshengdian.com.R as ResR
import java.util.ArrayList
import java.util.Random
import app.AppState
import app.adapter.UsageListView
import app.core.DeviceStateUtils
import app.core.PreferenceHelper

/**
 * Overrides getLayoutId and initData from BaseActivity, and all of the screen's data and view
 * setup happens inside initData.
 */
class HealthStatusCNSDActivity: BaseActivity() {
    var adapter: UsageListView? = null
    /**
     * Backing list shared with the adapter. It is cleared and refilled with exactly eight rows on
     * each initData call, so rows do not pile up across calls.
     */
    val details: MutableList<ElectricityUsageDetailsBean.ElectricityUsageDetailsTwo> = ArrayList()
    /**
     * Estimated present charge in mAh. It is 0 when the reflective read fails.
     */
    var batteryCapacity = 0

    override fun getLayoutId(): Int {
        return ResR.layout.rysd_ui_activity_health_status
    }

    @SuppressLint("SuspiciousIndentation")
    @RequiresApi(Build.VERSION_CODES.N)
    override fun initData() {

        // The back icon finishes this activity through closePage.
        findViewById<ImageView>(R.id.ivPageBack).setOnClickListener { closePage(it, this) }

        // Design capacity (mAh) read via the hidden PowerProfile class, scaled by the current level
        batteryCapacity =
            (try {
                // PowerProfile is loaded by name and constructed with this activity as its
                // Context. A missing class, constructor or method throws, and the catch below
                // turns that into 0.0.
                val powerProfile =
                    Class.forName("com.android.internal.os.PowerProfile")
                        .getConstructor(Context::class.java)
                        .newInstance(this)
                // The result is cast to Double, so a different return type also throws and ends in
                // the catch. Example: 4000.0 / 100 * a level of 65 = 2600.0, which shows as
                // 2600mAh.
                Class.forName("com.android.internal.os.PowerProfile")
                    .getMethod("getBatteryCapacity")
                    .invoke(powerProfile) as Double
            } catch (e: Exception) {
                // The failure is only logged, so the capacity row then reads 0mAh.
                e.printStackTrace()
                0.0
            } / 100 * AppState.level).toInt()

        // Any other value shows an empty string.
        val batteryStatus =
            when (AppState.health) {
                BatteryManager.BATTERY_HEALTH_UNKNOWN -> "未知"
                BatteryManager.BATTERY_HEALTH_GOOD -> "良好"
                BatteryManager.BATTERY_HEALTH_OVERHEAT -> "过热"
                BatteryManager.BATTERY_HEALTH_DEAD -> "没电"
                BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE -> "过电压"
                BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE -> "未知错误"
                BatteryManager.BATTERY_HEALTH_COLD -> "温度过低"
                else -> {
                    ""
                }
            }
        // Clearing first keeps a second initData call on the same instance from appending a
        // duplicate set of rows.
        details.clear()
        details.add(
            ElectricityUsageDetailsBean.ElectricityUsageDetailsTwo(
                "健康状态",
                batteryStatus,
                ContextCompat.getDrawable(
                    this@HealthStatusCNSDActivity,
                    ResR.mipmap.icon_app_logo,
                )
            )
        )
        // The maximum charge row always shows the literal "100" and is not read from the device.
        details.add(
            ElectricityUsageDetailsBean.ElectricityUsageDetailsTwo(
                "最大电量",
                "100",
                ContextCompat.getDrawable(
                    this@HealthStatusCNSDActivity,
                    ResR.mipmap.icon_app_logo,
                )
            )
        )
        // Depends on batteryCapacity, so it has to come after the reflective block above.
        details.add(
            ElectricityUsageDetailsBean.ElectricityUsageDetailsTwo(
                "当前容量",
                "$batteryCapacity" + "mAh",
                ContextCompat.getDrawable(
                    this@HealthStatusCNSDActivity,
                    ResR.mipmap.icon_app_logo,
                )
            )
        )
        // The level, temperature, voltage and technology rows print the raw AppState values with a
        // fixed suffix and apply no scaling here.
        details.add(
            ElectricityUsageDetailsBean.ElectricityUsageDetailsTwo(
                "当前电量",
                "" + "${AppState.level}" + '%',
                ContextCompat.getDrawable(
                    this@HealthStatusCNSDActivity,
                    ResR.mipmap.icon_app_logo,
                )
            )
        )

        details.add(
            ElectricityUsageDetailsBean.ElectricityUsageDetailsTwo(
                "电池温度",
                "" + "${AppState.temperature}" + '℃',
                ContextCompat.getDrawable(
                    this@HealthStatusCNSDActivity,
                    ResR.mipmap.icon_app_logo,
                )
            )
        )
        details.add(
            ElectricityUsageDetailsBean.ElectricityUsageDetailsTwo(
                "电池电压",
                "" + "${AppState.voltage}" + "mv",
                ContextCompat.getDrawable(
                    this@HealthStatusCNSDActivity,
                    ResR.mipmap.icon_app_logo,
                )
            )
        )

        details.add(
            ElectricityUsageDetailsBean.ElectricityUsageDetailsTwo(
                "电池工艺",
                "" + "${AppState.technology}",
                ContextCompat.getDrawable(
                    this@HealthStatusCNSDActivity,
                    ResR.mipmap.icon_app_logo,
                )
            )
        )

        // BATTERY_STATUS_UNKNOWN and any unlisted status code both give an empty value for the
        // charge state row.
        val chargeStatus =
            when (AppState.status) {
                BatteryManager.BATTERY_STATUS_UNKNOWN -> ""
                BatteryManager.BATTERY_STATUS_CHARGING -> "充电中"
                BatteryManager.BATTERY_STATUS_DISCHARGING -> "放电中"
                BatteryManager.BATTERY_STATUS_NOT_CHARGING -> "未充电"
                BatteryManager.BATTERY_STATUS_FULL -> "充满"
                else -> ""
            }
        details.add(
            ElectricityUsageDetailsBean.ElectricityUsageDetailsTwo(
                "充电状态",
                chargeStatus,
                ContextCompat.getDrawable(
                    this@HealthStatusCNSDActivity,
                    ResR.mipmap.icon_app_logo,
                )
            )
        )

        adapter?.setList(details)
        adapter?.notifyDataSetChanged()
        // A new UsageListView is built over the same details list and attached to the RecyclerView
        // below.
        adapter = UsageListView(details)
        // Vertical scrolling is turned off for this layout manager, so the list does not scroll on
        // its own.
        val linearLayoutManager: LinearLayoutManager = object : LinearLayoutManager(App.application) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        findViewById<RecyclerView>(R.id.my_rv).layoutManager = linearLayoutManager
        findViewById<RecyclerView>(R.id.my_rv).adapter = adapter

        var scoreFloor = -1
        // scoreFloor is the lower bound of the score band for each health code. UNKNOWN,
        // UNSPECIFIED_FAILURE and unlisted codes give -1, which takes the fixed 30% branch below.
        scoreFloor = when (AppState.health) {
            // The bands are not in health order: GOOD 90, DEAD 70, OVER_VOLTAGE 50, COLD 30 and
            // OVERHEAT 10.
            BatteryManager.BATTERY_HEALTH_GOOD -> {
                90
            }

            BatteryManager.BATTERY_HEALTH_OVERHEAT -> {
                10
            }

            BatteryManager.BATTERY_HEALTH_DEAD -> {
                70
            }

            BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE -> {
                50
            }

            BatteryManager.BATTERY_HEALTH_COLD -> {
                30
            }

            else -> {
                -1
            }
        }

        // Missing keys read as 0, so only a positive stored score counts as present. It is shown
        // as is, with no new draw.
        var savedHealthScore =
            App.application.getSharedPreferences(PreferenceHelper.getInstance().prefsName, Context.MODE_PRIVATE)
                .getInt("phone_now_health_info", 0)
        if (savedHealthScore > 0) {
            findViewById<TextView>(R.id.charging_tv_fengshu).text = "$savedHealthScore" + "%"
        } else {
            if (scoreFloor > 0) {
                // scoreFloor can only be 10, 30, 50, 70 or 90 here, so one of the five cases
                // always runs. Each draw is uniform from the floor up to floor + 19. For example,
                // OVER_VOLTAGE gives 50 + nextInt(20), which is 50 to 69.
                when (scoreFloor) {
                    10 -> {
                        val healthScore = Random().nextInt(20) + 10
                        findViewById<TextView>(R.id.charging_tv_fengshu).text = "$healthScore" + "%"
                        DeviceStateUtils.saveHealthValue(healthScore)
                    }

                    30 -> {
                        val healthScore = Random().nextInt(20) + 30
                        findViewById<TextView>(R.id.charging_tv_fengshu).text = "$healthScore" + "%"
                        DeviceStateUtils.saveHealthValue(healthScore)
                    }

                    50 -> {
                        val healthScore = Random().nextInt(20) + 50
                        findViewById<TextView>(R.id.charging_tv_fengshu).text = "$healthScore" + "%"
                        DeviceStateUtils.saveHealthValue(healthScore)
                    }

                    70 -> {
                        val healthScore = Random().nextInt(20) + 70
                        findViewById<TextView>(R.id.charging_tv_fengshu).text = "$healthScore" + "%"
                        DeviceStateUtils.saveHealthValue(healthScore)
                    }

                    90 -> {
                        // The GOOD band is narrower: nextInt(10) gives 90 to 99, so the score
                        // never reaches 100.
                        val healthScore = Random().nextInt(10) + 90
                        findViewById<TextView>(R.id.charging_tv_fengshu).text = "$healthScore" + "%"
                        DeviceStateUtils.saveHealthValue(healthScore)
                    }
                }
            } else {
                // Health codes that map to -1 always show a fixed 30%, and the same value is
                // passed to saveHealthValue.
                findViewById<TextView>(R.id.charging_tv_fengshu).text = "" + "30" + "%"
                DeviceStateUtils.saveHealthValue(30)
            }
        }

    }

    /**
     * Finishes the activity it is given, which the back listener passes as this activity.
     */
    private fun closePage(
        view: View,
        healthStatusCNSDActivity: HealthStatusCNSDActivity
    ) {
        healthStatusCNSDActivity.finish()
    }

}
