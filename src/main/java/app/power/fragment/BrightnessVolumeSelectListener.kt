/*
 * Applies a settings-popup choice to the owning fragment. The item's title selects brightness,
 * screen-off timeout or music volume, and its id carries the value. An id of -1 means automatic
 * brightness or muted volume, and other ids are read as a 0–100 percentage.
 */
package app.power.fragment

import android.media.AudioManager
import com.zalderel.android.bean.SelectDataBean
import com.zalderel.android.popup.SettingCutomPopup

class BrightnessVolumeSelectListener(private val owner: PowerSaveFragment) :
    SettingCutomPopup.OnItemSelectListener {

    override fun onItemSelect(item: SelectDataBean) {
        // Brightness ids 0 and 100 map straight to 0 and 255. Other ids scale maxScreenBrightness,
        // so id 50 with a max of 255 gives 127 after truncation.
        if (item.title.contains("亮度")) {
            when {
                item.id == -1 -> owner.enableAutoBrightness(owner)
                item.id == 0 -> owner.setManualBrightness(owner, 0)
                item.id == 100 -> owner.setManualBrightness(owner, 255)
                else -> owner.setManualBrightness(owner,
                    ((item.id.toFloat() / 100) * owner.maxScreenBrightness).toInt()
                )
            }
        } else if (item.title.contains("熄屏")) {
            // The id is multiplied by 1000, so id 30 passes 30000.
            owner.applyScreenOffTimeout(owner, item.id * 1000)
        } else if (item.title.contains("音量")) {
            if (item.id == -1) {
                owner.audioManager!!.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_SHOW_UI)
            } else {
                // A non-positive max is replaced with 7 and stored on owner, so later selections
                // reuse it. For example, id 50 with a max of 15 sets volume 7.
                if (owner.maxStreamVolume <= 0) {
                    owner.maxStreamVolume = 7
                }
                owner.audioManager!!.setStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    ((item.id.toFloat() / 100) * owner.maxStreamVolume).toInt(),
                    AudioManager.FLAG_SHOW_UI
                )
            }
        }
        // Runs after every selection, including titles that match none of the three markers.
        owner.popupView!!.e()
    }
}
