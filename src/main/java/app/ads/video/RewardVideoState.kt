/*
 * Holds the shared static state for RewardVideoLoadListener and RewardVideoInteraction. activity
 * is the host for the show. rewardAmount is passed as is to onClosed and onVideoError. mListener
 * must be set before loading.
 */
package app.ads.video

import android.annotation.SuppressLint
import android.app.Activity
import com.bytedance.sdk.openadsdk.TTRewardVideoAd

@SuppressLint("StaticFieldLeak")
object RewardVideoState {
    lateinit var mListener: RewardListener
    var activity: Activity? = null
    var rewardAd: TTRewardVideoAd? = null
    var sdkName: String = ""
    var slotId: String = ""
    var ecpm: String = ""
    var showOnCached: Boolean = false
    var rewardAmount: Int = 0

    interface RewardListener {
        fun onClosed(rewardAmount: Int)
        fun onCached()
        fun onLoadError()
        fun onVideoError(rewardAmount: Int)
        fun onRewardArrived()
    }
}
