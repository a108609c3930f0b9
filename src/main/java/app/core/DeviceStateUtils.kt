/*
 * Accessors over PreferenceHelper for device-level values: a persistent random id, the health
 * score, the dynamic wallpaper flag, and two display switches that read as "1" while unset.
 */
package app.core

import java.util.UUID

/**
 * 保存在偏好文件里的设备状态
 */
object DeviceStateUtils {
    /** 本机的固定标识：首次调用时生成并保存（键 dj_id） */
    fun getDjid(): String {
        val prefs = PreferenceHelper.getInstance()
        var djId = prefs.getString("dj_id")
        if (djId.isNullOrEmpty()) {
            // A random UUID without its hyphens gives a 32-character hex id. It changes only if
            // the stored preference is cleared.
            djId = UUID.randomUUID().toString().replace("-", "")
            prefs.putString("dj_id", djId)
        }
        return djId
    }

    /** 健康评分，HealthStatusCNSDActivity 读取 */
    fun saveHealthValue(value: Int) {
        PreferenceHelper.getInstance().putInt("phone_now_health_info", value)
    }

    /** 动态壁纸是否已设置（壁纸服务写入 dynamic_wallpaper） */
    fun isFeatureEnabled(): Boolean = PreferenceHelper.getInstance().getBoolean("dynamic_wallpaper", false)

    /** "1" 时 FlowShowTimer 结束后（showType 含 "2"）打开 CpShowCNSDTwoActivity；键 flow_show_status，默认 "1" */
    fun getFlowShowStatus(): String = PreferenceHelper.getInstance().getString("flow_show_status", "1") ?: "1"

    /** "1" 时 FlowShowTimer 结束后（showType 含 "1"）打开 CpFullShowThreeCNSDActivity；键 full_show_status，默认 "1" */
    fun getFullShowStatus(): String = PreferenceHelper.getInstance().getString("full_show_status", "1") ?: "1"
}
