/*
 * Callbacks that PermissionRequest calls; a mixed result gets both, granted first and then denied.
 */
package lib.permission;

import java.util.List;

/**
 * Result of a {@link PermissionRequest}: the granted part and the denied part of the asked
 * permissions.
 */
public interface PermissionListener {
    void onPermissionGranted(List<String> permissions, boolean isAllGranted);

    void onPermissionDenied(List<String> permissions, boolean doNotAskAgain);
}
