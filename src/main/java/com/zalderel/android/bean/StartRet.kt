package com.zalderel.android.bean

import com.google.gson.annotations.SerializedName

/**
 * 启动接口返回的应用配置
 */
class StartRet {
    @SerializedName("app_id")
    var appId: String? = null
    @SerializedName("ad_switch")
    var adSwitch: String? = null
    @SerializedName("ad_delay")
    var adDelay: String? = null
}
