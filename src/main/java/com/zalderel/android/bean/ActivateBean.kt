package com.zalderel.android.bean

/**
 * 激活接口返回的数据
 */
class ActivateBean {
    var appId: String? = null
    var djId: String? = null
    var activateTime: Long = 0
}
