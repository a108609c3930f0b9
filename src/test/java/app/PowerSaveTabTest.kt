/*
 * Checks the power-save tab, the third page of the main screen. Its mode list asks for
 * write-settings access, applies a mode only after a confirming dialog, and can restore the values
 * it found. The setting rows change brightness, screen timeout, volume, Bluetooth and location.
 * setUp fixes a known baseline (Bluetooth on, a 120000 ms timeout, discharging) so every change
 * and every restore can be compared against it. openTab builds the main screen and returns it with
 * the tab's view, which the helpers search by row title.
 */
package app

import android.Manifest
import android.app.*
import android.bluetooth.BluetoothAdapter
import android.media.AudioManager
import android.os.BatteryManager
import android.provider.Settings
import android.view.View
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import app.AppStarter.idle
import app.AppStarter.select
import app.AppStarter.tab
import com.chaonengshengdian.com.R
import com.zalderel.android.view.MainCNSDActivity
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PowerSaveTabTest {
    private val app = RuntimeEnvironment.getApplication()
    private val resolver get() = app.contentResolver
    /**
     * A getter, so the adapter is looked up again wherever it is used.
     */
    private val bluetooth get() = BluetoothAdapter.getDefaultAdapter()
    private val btPerms = arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE,
        Manifest.permission.BLUETOOTH_CONNECT)

    @Before
    fun setUp() {
        AppState.isFirstInit = false
        AppState.adSwitch = "0"
        AppStarter.battery()
        shadowOf(app.getSystemService(BatteryManager::class.java))
            .setIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)
        shadowOf(bluetooth).setEnabled(true)
        // This is the value that 初始模式 must restore and that a denied request must leave untouched.
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 120000)
    }

    /**
     * Sets the write-settings app op, which the tab checks before it changes a system setting.
     */
    private fun canWrite(yes: Boolean) = AppStarter.appOp(AppOpsManager.OPSTR_WRITE_SETTINGS, yes)

    private fun openTab(): Pair<MainCNSDActivity, View> {
        val main = AppStarter.startMain().get()
        select(main, R.id.fragment_page_3_id)
        return main to tab(main, R.id.fragment_page_3_id)
    }

    private fun rows(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it) }

    /**
     * single() throws unless exactly one laid-out row has this title.
     */
    private fun row(list: RecyclerView, title: String) =
        rows(list).single { it.findViewById<TextView>(R.id.tv_title).text == title }

    private fun timeout() = Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT)

    @Test
    fun modeSwitchAsksWriteSettingsThenAppliesAndRestores() {
        shadowOf(app).grantPermissions(*btPerms)
        canWrite(false)
        val (main, power) = openTab()
        val modes = power.findViewById<RecyclerView>(R.id.power_rv)
        // There are four modes in this order, and the initial mode is the one marked selected when
        // the tab opens.
        assertEquals(listOf("超长待机", "睡眠模式", "常规模式", "初始模式"),
            rows(modes).map { it.findViewById<TextView>(R.id.tv_title).text })
        assertEquals(View.VISIBLE, row(modes, "初始模式").findViewById<View>(R.id.iv_select).visibility)

        // Denied on the settings page: no dialog, nothing changes.
        row(modes, "睡眠模式").performClick()
        idle()
        val ask = shadowOf(main).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, ask.action)
        // A cancelled result with write access still denied shows no dialog and changes nothing.
        shadowOf(main).receiveResult(ask, Activity.RESULT_CANCELED, null)
        idle()
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(120000, timeout())
        assertTrue(bluetooth.isEnabled)

        // Granted: the dialog describes the mode; confirming (no ad ready) switches it.
        row(modes, "睡眠模式").performClick()
        idle()
        val ask2 = shadowOf(main).nextStartedActivity
        // Access is granted before the result is delivered, so the check made on return sees it.
        canWrite(true)
        shadowOf(main).receiveResult(ask2, Activity.RESULT_OK, null)
        idle()
        var dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.findViewById<TextView>(R.id.tv_des_title).text.startsWith("即将切换至睡眠模式"))
        assertEquals("切换至睡眠模式模式后可降低30%耗电", dialog.findViewById<TextView>(R.id.tv_des).text)
        // Confirming switches the mode: Bluetooth goes off and the timeout drops to 30000 ms.
        // Home's status label follows.
        dialog.findViewById<View>(R.id.rl_show_animation).performClick()
        idle()
        assertFalse(dialog.isShowing)
        assertFalse(bluetooth.isEnabled)
        assertEquals(30000, timeout())
        val home = tab(main, R.id.fragment_page_1_id)
        assertEquals("睡眠模式", home.findViewById<TextView>(R.id.home_iv_power_saving_status_state).text)

        // 初始模式 restores what was there when the tab opened.
        row(modes, "初始模式").performClick()
        idle()
        dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.rl_show_animation).performClick()
        idle()
        assertTrue(bluetooth.isEnabled)
        assertEquals(120000, timeout())
        assertEquals("初始模式", home.findViewById<TextView>(R.id.home_iv_power_saving_status_state).text)
    }

    @Test
    fun settingRowsWriteTheChosenOptionAndToggleDevices() {
        canWrite(true)
        // Brightness starts in manual mode, so the automatic option later shows up as a change of
        // mode.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL)
        val (main, power) = openTab()
        val audio = app.getSystemService(AudioManager::class.java)
        // Opens a row's option popup, checks how many options it lists, taps one by title and
        // expects the popup to close.
        fun choose(rowId: Int, option: String, options: Int) {
            power.findViewById<View>(rowId).performClick()
            idle()
            val popup = ShadowDialog.getLatestDialog()
            val list = popup.findViewById<RecyclerView>(R.id.power_recycler_view)
            assertEquals(options, list.adapter!!.itemCount)
            row(list, option).performClick()
            idle()
            assertFalse(popup.isShowing)
        }
        choose(R.id.pmld_ll, "亮度50%", 6)
        // 50 % of the 0–255 range is written as 127, since 127.5 is cut down.
        assertEquals(127, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS))
        choose(R.id.pmld_ll, "亮度自动", 6)
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC,
            Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE))
        choose(R.id.xpsc_ll, "熄屏1分钟", 4)
        assertEquals(60000, timeout())
        choose(R.id.yldx_ll, "音量50%", 6)
        // Half of the music stream maximum, using integer division.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC))

        // Bluetooth: the runtime permissions first, then the switch.
        power.findViewById<View>(R.id.lykg_ll).performClick()
        idle()
        assertTrue(shadowOf(main).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.BLUETOOTH_CONNECT))
        assertTrue(bluetooth.isEnabled)
        // Granting the request completes the switch, and Bluetooth turns off.
        AppStarter.grantAsked(main)
        assertFalse(bluetooth.isEnabled)
        // Icons follow the states when the tab shows again.
        Settings.Secure.putInt(resolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF)
        // Leaving the tab and selecting it again is what refreshes the icons from the current
        // Bluetooth and location states.
        select(main, R.id.fragment_page_1_id)
        select(main, R.id.fragment_page_3_id)
        fun icon(id: Int) = shadowOf(power.findViewById<ImageView>(id).drawable).createdFromResId
        assertEquals(R.mipmap.save_bluetooth_off, icon(R.id.lanya_icon))
        assertEquals(R.mipmap.save_location_off, icon(R.id.location_icon))

        // The location row opens the system location settings instead of switching location
        // itself.
        power.findViewById<View>(R.id.dwkg_ll).performClick()
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).nextStartedActivity.action)
    }
}
