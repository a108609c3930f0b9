/*
 * Interstitial ad listener that ignores every callback.
 */
package app.ui

import app.ads.video.InterstitialState

/**
 * 空实现广告监听器
 */
class EmptyAdListener : InterstitialState.InterstitialListener {
    override fun onResult(code: Int) {}
    override fun onError() {}
    override fun onSuccess() {}
}
