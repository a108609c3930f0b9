/*
 * Process-wide state kept in memory in one object: battery readings, the ad switch and its derived
 * adEnabled, startup flags, the settings popup options, and the installed user apps. Nothing here
 * is persisted, so every value returns to its initial one when the process restarts.
 */
package app

import android.Manifest
import android.content.Context
import android.content.pm.ApplicationInfo
import com.zalderel.android.bean.AppBean
import com.zalderel.android.bean.SelectDataBean

/**
 * 进程内共享状态：电池信息、广告开关、启动标记等
 */
object AppState {
    // 电池信息，由 HomeFragment.updateBatteryInfo 写入
    var level = 0
    var health = 0
    var temperature = 0
    var voltage = 0
    var technology = ""
    var plugged = 0
    var status = 0

    /** 启动数据里的 ad_switch，"1" 为打开广告 */
    var adSwitch = ""
    val adEnabled: Boolean
        get() = adSwitch == "1"
    var isAdDelay = false
    var isFirstInit = true
    var isFirstOpen = true
    var isDeviceError = false
    var isSplashReady = false
    var currentAdType = 0
    var currentMode = ""
    var totalUseTime = 0L
    var ipAddress = ""

    /** 设置弹窗的选项列表 */
    private var selectData = ArrayList<SelectDataBean>()
    val selectDataList: ArrayList<SelectDataBean>
        get() = selectData

    /**
     * The list is stored by reference, so later changes to the passed list show through
     * selectDataList.
     */
    fun setSelectDataList(list: ArrayList<SelectDataBean>) {
        selectData = list
    }

    /** 已安装的非系统应用（不含本应用） */
    var appBeans = ArrayList<AppBean>()

    fun loadAppBeans(context: Context) {
        val pm = context.packageManager
        val list = ArrayList<AppBean>()
        for (info in pm.getInstalledApplications(0)) {
            // Skips every app with FLAG_SYSTEM set, and skips this package.
            if (info.flags and ApplicationInfo.FLAG_SYSTEM != 0 || info.packageName == context.packageName) continue
            list.add(AppBean(info.loadLabel(pm).toString(), info.loadIcon(pm), info.packageName))
        }
        // The finished list is swapped in whole, so readers never see a partly filled one.
        appBeans = list
    }

    enum class PermissionType(val permission: String) {
        WRITE_EXTERNAL(Manifest.permission.WRITE_EXTERNAL_STORAGE),
        READ_EXTERNAL(Manifest.permission.READ_EXTERNAL_STORAGE),
        READ_PHONE(Manifest.permission.READ_PHONE_STATE),
        LOCATION(Manifest.permission.ACCESS_COARSE_LOCATION),
        FINE_LOCATION(Manifest.permission.ACCESS_FINE_LOCATION)
    }
}
