/*
 * Reads device identifiers. ANDROID_ID is read directly. IMEI and MEID go through one helper that
 * returns an empty string when the permission, the telephony service or the read itself is
 * unavailable.
 */
package app.core

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.provider.Settings
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat

/**
 * 设备标识，取不到时为 ""
 */
object DeviceIds {
    /** ANDROID_ID */
    fun getOpenUdid(context: Context): String? =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

    @SuppressLint("HardwareIds", "MissingPermission")
    fun getImei(context: Context): String = readPhoneId(context) { it.imei }

    @SuppressLint("HardwareIds", "MissingPermission")
    fun getMeid(context: Context): String = readPhoneId(context) { it.meid }

    /** 需要 READ_PHONE_STATE；新系统对普通应用抛 SecurityException，此时也为 "" */
    private fun readPhoneId(context: Context, read: (TelephonyManager) -> String?): String {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) return ""
        // as? turns a missing telephony service into an empty result instead of a
        // ClassCastException or NullPointerException.
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager ?: return ""
        return try {
            // A null id from the reader also becomes an empty string.
            read(tm) ?: ""
        } catch (e: SecurityException) {
            ""
        }
    }
}
