/*
 * Static helpers that read Resources, Build and Settings. The usage-access check goes through
 * PermissionRequest.isGranted, so it follows that method's app-op rules.
 */
package common.device.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import lib.permission.PermissionRequest
import java.util.Locale

/**
 * Screen sizes, ROM checks, the special-access states the home badge counts, and a plain
 * activity start.
 */
object DeviceUtils {

    /**
     * Pixels, taken from the resources' current DisplayMetrics.
     */
    @JvmStatic
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    @JvmStatic
    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    @JvmStatic
    fun getStatusBarHeight(context: Context): Int = systemDimen(context, "status_bar_height")

    @JvmStatic
    fun getNavigationBarHeight(context: Context): Int = systemDimen(context, "navigation_bar_height")

    /**
     * Looks the dimension up by name among the platform's own resources. getIdentifier returns 0
     * when the name is absent, and then the result is 0 pixels instead of an exception.
     */
    private fun systemDimen(context: Context, name: String): Int {
        val resId = context.resources.getIdentifier(name, "dimen", "android")
        return if (resId > 0) context.resources.getDimensionPixelSize(resId) else 0
    }

    /** MIUI, EMUI/Magic UI and ColorOS, which block custom toasts and pop-ups from the background. */
    @JvmStatic
    fun isRestrictedRom(): Boolean =
        Build.MANUFACTURER.lowercase(Locale.ROOT) in setOf("xiaomi", "redmi", "huawei", "honor", "oppo", "realme")

    /**
     * From Android 11 the overlay settings ignore the package and open the list of all apps, so the
     * guide shows the app icon to look for.
     */
    @JvmStatic
    fun needsAppIconGuide(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R

    /** Usage access (PACKAGE_USAGE_STATS) granted to this app; false without a context. */
    @JvmStatic
    fun isPermissionGranted(context: Context?): Boolean =
        context != null && PermissionRequest.isGranted(context, Manifest.permission.PACKAGE_USAGE_STATS)

    /** Before Android 8 there is no per-app notification settings page to send the user to. */
    @JvmStatic
    fun shouldSkipNotificationCheck(): Boolean = Build.VERSION.SDK_INT < Build.VERSION_CODES.O

    /** Whether this app may modify system settings (WRITE_SETTINGS). */
    @JvmStatic
    fun isSettingEnabled(context: Context): Boolean = Settings.System.canWrite(context)

    /**
     * Starts cls with the bundle as extras; finish closes the calling activity. A null context does
     * nothing.
     */
    @JvmStatic
    fun startActivity(context: Context?, cls: Class<*>, finish: Boolean, bundle: Bundle?) {
        if (context == null) return
        val intent = Intent(context, cls)
        if (bundle != null) intent.putExtras(bundle)
        // Without an activity, as from a service or the application context, the platform refuses
        // a start that lacks FLAG_ACTIVITY_NEW_TASK.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
        // finish is ignored for non-activity contexts, and it runs only after the start has been
        // requested.
        if (finish && context is Activity) context.finish()
    }
}
