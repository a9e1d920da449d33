package com.hjq.permissions;

import java.util.List;

/** Stand-in for the com.hjq.permissions permission library: the answer to a permission request. */
public interface OnPermissionCallback {
    /** The permissions granted; allGranted when that is every permission asked for. */
    void onGranted(List<String> permissions, boolean allGranted);

    /** The permissions refused; doNotAskAgain when the system will not ask for one of them again. */
    default void onDenied(List<String> permissions, boolean doNotAskAgain) {
    }
}
