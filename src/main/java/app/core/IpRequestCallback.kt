/*
 * OkHttp callback that posts the body of a successful response to RxBus, tagged with the type
 * given at construction. Failures and non-2xx replies are only logged.
 */
package app.core

import android.util.Log
import app.event.IpInfoEvent
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/**
 * IP 相关查询的回调：把应答正文作为 IpInfoEvent([type], 正文) 发到 RxBus
 */
class IpRequestCallback(private val type: Int) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        Log.i("Jordan", "IpInfo($type)--okhttp失败" + e.message)
    }

    override fun onResponse(call: Call, response: Response) {
        // The body is read once, before the success check, because an OkHttp body can be consumed
        // only one time.
        val body = response.body?.string() ?: ""
        Log.i("Jordan", "IpInfo($type)--okhttp成功 code=${response.code} body:$body")
        if (response.isSuccessful) {
            RxBus.subject.onNext(IpInfoEvent(type, body))
        }
    }
}
