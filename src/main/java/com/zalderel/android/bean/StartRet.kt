package com.zalderel.android.bean

import com.google.gson.annotations.SerializedName

/**
 * 启动接口返回的应用配置
 */
class StartRet {
    var id: Int = 0
    var upgrade: String? = null
    @SerializedName("app_id")
    var appId: String? = null
    @SerializedName("pkg_name")
    var pkgName: String? = null
    @SerializedName("app_name")
    var appName: String? = null
    @SerializedName("ad_switch")
    var adSwitch: String? = null
    @SerializedName("ad_delay")
    var adDelay: String? = null
    @SerializedName("ad_chain")
    var adChain: String? = null
    @SerializedName("click_trigger")
    var clickTrigger: Int = 0
    @SerializedName("close_rate")
    var closeRate: Int = 0
    @SerializedName("check_flag")
    var checkFlag: Int = 0
    @SerializedName("force_upgrade")
    var forceUpgrade: String? = null
    @SerializedName("download_link")
    var downloadLink: String? = null
}
