/*
 * Turns reward-video close and video-error callbacks into EventBus TabSwitchEvents; cached, reward
 * and load-error callbacks are ignored.
 */
package app.ui

import app.ads.video.RewardVideoState
import app.event.TabSwitchEvent
import org.greenrobot.eventbus.EventBus

/**
 * EventBus转发广告监听器
 */
class EventBusForwarder : RewardVideoState.RewardListener {
    override fun onCached() {}
    override fun onRewardArrived() {}
    override fun onLoadError() {}

    override fun onClosed(type: Int) {
        // Type 1 posts tab "2", type 2 posts tab "3"; any other type posts nothing.
        when (type) {
            1 -> EventBus.getDefault().post(TabSwitchEvent("2"))
            2 -> EventBus.getDefault().post(TabSwitchEvent("3"))
        }
    }

    override fun onVideoError(type: Int) {
        when (type) {
            1 -> EventBus.getDefault().post(TabSwitchEvent("2"))
            2 -> EventBus.getDefault().post(TabSwitchEvent("3"))
        }
    }
}
