/*
 * DEFAULT lists the AppState.PermissionType permissions in enum order, and asArrayList copies an
 * array into a new mutable list.
 */
package lib.permission

import app.AppState

object Permissions {
    object Group {
        /** The runtime permissions the app asks for on first open. */
        val DEFAULT = AppState.PermissionType.values().map { it.permission }.toTypedArray()
    }
}

object PermissionUtils {
    fun asArrayList(permissions: Array<String>): ArrayList<String> = arrayListOf(*permissions)
}
