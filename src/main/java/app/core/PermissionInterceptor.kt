/*
 * Logs the requesting activity's simple class name and the comma-separated permission list before
 * a permission prompt is shown.
 */
package app.core

import android.app.Activity
import android.util.Log

/**
 * PermissionRequest 在向用户申请前调用：记录本次要申请的权限
 */
class PermissionInterceptor {
    fun beforeRequest(activity: Activity, permissions: List<String>) {
        Log.i("PermissionInterceptor", activity.javaClass.simpleName + " 申请权限: " + permissions.joinToString())
    }
}
