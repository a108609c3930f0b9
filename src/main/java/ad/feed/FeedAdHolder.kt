/*
 * Holds one callback, a loaded feed ad, an app context and three string fields in a process-wide
 * singleton; assign the lateinit fields before reading them.
 */
package ad.feed

import android.annotation.SuppressLint
import android.content.Context
import com.bytedance.sdk.openadsdk.TTFeedAd

@SuppressLint("StaticFieldLeak")
object FeedAdHolder {
    lateinit var listener: AdCallback
    var feedAd: TTFeedAd? = null
    lateinit var appContext: Context
    var placement: String = ""
    var sourceName: String = ""
    var extraInfo: String = ""

    interface AdCallback {
        fun onSuccess()
        fun onError()
    }
}
