/*
 * Each report builds a flat string map, and post adds djId, ip and time to it. The map is
 * serialised with Gson and sent as a JSON POST through one shared OkHttpClient. The first post
 * also starts one external IP lookup. Its answer arrives later, so the earliest reports carry
 * whatever AppState.ipAddress held at that moment.
 */
package app.core

import android.util.Log
import app.AppState
import com.chaonengshengdian.com.R
import com.google.gson.Gson
import com.zalderel.android.App
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException

/**
 * 向应用服务器（资源 api_base_url）上报广告事件与激活，全部异步，失败只记日志。
 * 第一次上报前先发起外网 IP 查询（GET ip，由 IpLookupCallback 处理）。
 */
object AppReporter {
    private const val TAG = "AppReporter"
    private val client = OkHttpClient()
    /**
     * Read and set only inside the synchronized startIpLookup, so at most one lookup starts per
     * process.
     */
    private var ipLookupStarted = false

    private val baseUrl: String
        get() = App.application.getString(R.string.api_base_url)

    /**
     * action: request / show / click；sdkName、slotId（广告位）、adType（chaping、quanping、jilivoid、xinxiliu、kaiping）、
     * ecpm、scene（iapp / oapp），信息流另带两项 extra1、extra2
     */
    fun reportAdEvent(
        action: String, sdkName: String, slotId: String, adType: String, ecpm: String, scene: String,
        extra1: String = "", extra2: String = ""
    ) {
        // The splash loader's call, for example, gives action "request", sdkName "GroMore", adType
        // "kaiping" and scene "iapp", with ecpm, extra1 and extra2 empty.
        val body = hashMapOf(
            "action" to action, "sdkName" to sdkName, "slotId" to slotId, "adType" to adType,
            "ecpm" to ecpm, "scene" to scene, "extra1" to extra1, "extra2" to extra2
        )
        post("api/report", body)
    }

    fun report(action: String, sdkName: String, slotId: String, adType: String, ecpm: String, scene: String) {
        reportAdEvent(action, sdkName, slotId, adType, ecpm, scene)
    }

    /** 激活上报，type 为激活来源（"0" 动态壁纸） */
    fun activate(type: String) {
        // A null ANDROID_ID is sent as an empty openUdid.
        post("api/activate", hashMapOf("type" to type, "openUdid" to (DeviceIds.getOpenUdid(App.application) ?: "")))
    }

    private fun post(path: String, fields: HashMap<String, String>) {
        startIpLookup()
        // These keys are written after the caller's fields, so a caller field with the same name
        // is overwritten.
        fields["djId"] = DeviceStateUtils.getDjid()
        fields["ip"] = AppState.ipAddress
        fields["time"] = System.currentTimeMillis().toString()
        val request = Request.Builder()
            .url(baseUrl + path)
            .post(Gson().toJson(fields).toRequestBody("application/json".toMediaTypeOrNull()))
            .build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.i(TAG, "$path 上报失败 " + e.message)
            }

            override fun onResponse(call: Call, response: Response) {
                // The body is read as a string for the log, and then the response is closed to
                // release the connection.
                Log.i(TAG, "$path 上报返回 ${response.code} " + response.body?.string())
                response.close()
            }
        })
    }

    @Synchronized
    private fun startIpLookup() {
        if (ipLookupStarted) return
        ipLookupStarted = true
        client.newCall(Request.Builder().url(baseUrl + "ip").get().build()).enqueue(IpLookupCallback())
    }
}
