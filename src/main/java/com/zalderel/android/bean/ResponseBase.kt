package com.zalderel.android.bean

/**
 * 服务器应答：code 为 200 时 data 有效
 */
class ResponseBase<T> {
    var code: Int = 0
    var msg: String? = null
    var data: T? = null
}
