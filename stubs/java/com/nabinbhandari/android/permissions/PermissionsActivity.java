// Stand-in for the nabinbhandari permissions library's screen: asks the system for the permissions it
// was started with, calls the handler's onGranted() when every one was granted, and finishes.
package com.nabinbhandari.android.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class PermissionsActivity extends Activity {
    static final String PERMISSIONS = "permissions";
    static PermissionHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) requestPermissions(getIntent().getStringArrayExtra(PERMISSIONS), 6739);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean all = grantResults.length > 0;
        for (int result : grantResults) all &= result == PackageManager.PERMISSION_GRANTED;
        PermissionHandler granted = handler;
        handler = null;
        finish();
        // A denial calls nothing here, unlike the library, which calls onDenied.
        if (all && granted != null) granted.onGranted();
    }
}
