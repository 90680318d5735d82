/*
 * Finds which of the two run-time permissions in PERMISSIONS are not yet granted and asks the user
 * for those. Both public methods rebuild the missing list through missingPermissions, so the later
 * check reads the live grant state rather than the result arrays.
 */
package com.zennolio.mobile.handler;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Run-time permissions of Android 6.0 and later. A request made here is answered in the
 * activity's onRequestPermissionsResult with request code 1.
 */
public class PermissionHandler {

    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Requests the permissions not yet granted and returns true, or returns false when there is
     * nothing to request.
     */
    public static boolean isNeedrequestPermissons(Activity activity) {
        // Below API 23 permissions are granted at install, and Activity has no requestPermissions
        // or checkSelfPermission to call.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        List<String> missing = missingPermissions(activity);
        if (missing.isEmpty()) {
            return false;
        }
        activity.requestPermissions(missing.toArray(new String[0]), 1);
        return true;
    }

    /**
     * Ignores the grantResults the activity received and checks again, so one permission of the
     * two still denied gives false.
     */
    public static boolean isPermissionResultByGranted(Activity activity) {
        return missingPermissions(activity).isEmpty();
    }

    private static List<String> missingPermissions(Activity activity) {
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }
}
