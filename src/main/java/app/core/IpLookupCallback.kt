/*
 * Handles the reply to an asynchronous OkHttp request whose body is stored as AppState.ipAddress.
 * On status 200 with a body, the trimmed text is saved, published on RxBus, and a GET to ip.jsp
 * for that address is queued with IpRequestCallback. A null body, another status or a failure is
 * only logged.
 */
package app.core

import android.util.Log
import app.AppState
import app.event.IpInfoEvent
import com.chaonengshengdian.com.R
import com.zalderel.android.App
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

class IpLookupCallback : Callback {
    override fun onFailure(call: Call, e: IOException) {
        Log.i("Jordan", "OutNetIP--okhttp失败" + e.message)
    }

    override fun onResponse(call: Call, response: Response) {
        val responseString = response.body?.string()
        Log.i("Jordan", "OutNetIP--okhttp成功 responseString:$responseString")
        // Only exactly 200 continues; any other code, even another 2xx, ends the chain silently.
        val isSuccessful = response.code == 200
        responseString?.let { result ->
            if (isSuccessful) {
                AppState.ipAddress = result.trim()
                RxBus.subject.onNext(IpInfoEvent(1, AppState.ipAddress))
                // 查询该IP的信息
                val request = Request.Builder()
                    .url(App.application.getString(R.string.api_base_url) + "ip.jsp?ip=${AppState.ipAddress}&json=true")
                    .get()
                    .build()
                OkHttpClient().newCall(request).enqueue(IpRequestCallback(2))
            }
        }
    }
}
