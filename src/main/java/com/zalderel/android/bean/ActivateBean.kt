package com.zalderel.android.bean

/**
 * 激活接口返回的数据
 */
class ActivateBean {
    var djId: String? = null
}
