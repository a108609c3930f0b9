package com.zalderel.android.view.activity.csj

import android.app.Activity
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.AppState
import app.ads.video.FullScreenVideoLoadListener
import app.ads.video.FullScreenVideoState
import app.core.AppReporter
import app.ui.page.ad.ShowCallback
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot
import com.zalderel.android.R

private const val FULL_SCREEN_CODE_ID = "YOUR_AD_CODE_ID"

/**
 * Loads a full-screen video for FullScreenVideoState on behalf of the activity; its listener and
 * showOnCached must be set first. With ads off the page closes instead.
 */
internal fun loadFullScreenVideo(activity: Activity) {
    if (!AppState.adEnabled) {
        activity.finish()
        return
    }
    FullScreenVideoState.currentActivity = activity
    val adSlot = AdSlot.Builder()
        .setCodeId(FULL_SCREEN_CODE_ID)
        .setOrientation(TTAdConstant.VERTICAL)
        .setUserID("user123")
        .setMediationAdSlot(MediationAdSlot.Builder().setMuted(false).setVolume(0.7f).setBidNotify(true).build())
        .build()
    TTAdSdk.getAdManager().createAdNative(activity).loadFullScreenVideoAd(adSlot, FullScreenVideoLoadListener())
    AppReporter.reportAdEvent("request", "GroMore", FULL_SCREEN_CODE_ID, "chaping", "", "oapp")
}

/**
 * 全屏广告预加载页：加载成功后由 ShowCallback 打开 CpFlowShowCNSDActivity（类型 "2"）
 */
class CpShowCNSDActivity : AppCompatActivity() {
    val tag = "CpShow"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.rysd_ui_activity_cp_show)
        FullScreenVideoState.mListener = ShowCallback(this)
        FullScreenVideoState.showOnCached = false
        loadFullScreenVideo(this)
    }
}
