/*
 * A request holds a permission list and answers at once when all of them are granted. Otherwise it
 * adds a headless RequestFragment, which opens one settings page or the runtime dialog. Whichever
 * result comes back, the fragment re-checks every permission with isGranted, splits them for the
 * listener and removes itself.
 */
package lib.permission

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Process
import android.provider.Settings
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.core.PermissionInterceptor

/**
 * Asks for runtime permissions, or opens the settings page of a special one (write settings,
 * usage access, overlay), and tells the listener which were granted and which denied.
 */
class PermissionRequest(private val activity: Activity?) {
    /**
     * RequestFragment reads this live list both when it asks and again when it reports.
     */
    private val permissions = ArrayList<String>()
    var interceptor: PermissionInterceptor? = null

    fun setPermissions(permissions: List<String>) {
        this.permissions.clear()
        this.permissions.addAll(permissions)
    }

    fun addPermission(permission: String) {
        permissions.add(permission)
    }

    fun request(listener: PermissionListener) {
        // Without a FragmentActivity, including a null one, the call returns and the listener is
        // never called.
        val activity = activity as? FragmentActivity ?: return
        // An empty list passes isGranted, because all of nothing is true, so the listener gets an
        // empty granted list with isAllGranted true.
        if (isGranted(activity, *permissions.toTypedArray())) {
            listener.onPermissionGranted(ArrayList(permissions), true)
            return
        }
        interceptor?.beforeRequest(activity, permissions)
        val fragment = RequestFragment()
        fragment.request = this
        fragment.listener = listener
        // commitAllowingStateLoss lets the add go through even after the activity saved its state,
        // where commit would throw.
        activity.supportFragmentManager.beginTransaction().add(fragment, "permission_request").commitAllowingStateLoss()
    }

    /** Added for one request; asks, then reports through [deliver] and removes itself. */
    class RequestFragment : Fragment() {
        var request: PermissionRequest? = null
        var listener: PermissionListener? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // A fragment with no request set removes itself without calling the listener.
            val permissions = request?.permissions ?: return finish()
            // One settings page per round: the first special permission still missing wins, and
            // the runtime dialog is then skipped. Example: [WRITE_SETTINGS, CAMERA] with neither
            // granted opens the write-settings page, and on return CAMERA is reported as denied.
            val special = permissions.firstOrNull { SETTINGS[it] != null && !isGranted(requireContext(), it) }
            if (special != null) {
                val intent = Intent(SETTINGS[special], Uri.parse("package:" + requireContext().packageName))
                startActivityForResult(intent, REQUEST_CODE)
            } else {
                requestPermissions(permissions.toTypedArray(), REQUEST_CODE)
            }
        }

        /**
         * Both result callbacks ignore their arguments and re-check the real state through
         * deliver.
         */
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            deliver()
        }

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
            deliver()
        }

        private fun deliver() {
            val permissions = request?.permissions ?: return finish()
            val granted = permissions.filter { isGranted(requireContext(), it) }
            // Example: [A, B] with only A granted calls onPermissionGranted([A], false) and then
            // onPermissionDenied([B], ...).
            val denied = permissions - granted.toSet()
            if (granted.isNotEmpty()) listener?.onPermissionGranted(granted, denied.isEmpty())
            if (denied.isNotEmpty()) {
                // doNotAskAgain is true only when the system would show a rationale for none of
                // the denied permissions.
                listener?.onPermissionDenied(denied, denied.none { shouldShowRequestPermissionRationale(it) })
            }
            finish()
        }

        private fun finish() {
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        }
    }

    companion object {
        private const val REQUEST_CODE = 1025

        /** Permissions that are granted on a settings page instead of by the runtime dialog. */
        private val SETTINGS = mapOf(
            Manifest.permission.WRITE_SETTINGS to Settings.ACTION_MANAGE_WRITE_SETTINGS,
            Manifest.permission.PACKAGE_USAGE_STATS to Settings.ACTION_USAGE_ACCESS_SETTINGS,
            Manifest.permission.SYSTEM_ALERT_WINDOW to Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
        )

        @JvmStatic
        fun isGranted(context: Context, vararg permissions: String): Boolean = permissions.all {
            // all() over the vararg: one missing permission makes the result false.
            when (it) {
                Manifest.permission.WRITE_SETTINGS -> Settings.System.canWrite(context)
                Manifest.permission.SYSTEM_ALERT_WINDOW -> Settings.canDrawOverlays(context)
                Manifest.permission.PACKAGE_USAGE_STATS -> {
                    val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
                    @Suppress("DEPRECATION")
                    val mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName)
                    // MODE_DEFAULT leaves the decision to the manifest permission, so only then is
                    // the ordinary permission check used.
                    mode == AppOpsManager.MODE_ALLOWED || (mode == AppOpsManager.MODE_DEFAULT &&
                        ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED)
                }
                else -> ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
            }
        }
    }
}
