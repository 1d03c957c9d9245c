// Stand-in for the nabinbhandari permissions library: granted permissions call onGranted;
// otherwise the system is asked for them and nothing else follows.
package com.nabinbhandari.android.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;

public class Permissions {
    public static void check(Context context, String[] permissions, String rationale, Object options, PermissionHandler handler) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) missing.add(permission);
        }
        if (missing.isEmpty()) {
            handler.onGranted();
        } else if (context instanceof Activity) {
            ((Activity) context).requestPermissions(missing.toArray(new String[0]), 6739);
        }
    }
}
