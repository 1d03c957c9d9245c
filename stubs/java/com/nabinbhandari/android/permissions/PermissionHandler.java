// Stand-in for the nabinbhandari permissions library (not served on Maven Central).
package com.nabinbhandari.android.permissions;

/**
 * Has no denial callbacks, unlike the library's.
 */
public abstract class PermissionHandler {
    public abstract void onGranted();
}
