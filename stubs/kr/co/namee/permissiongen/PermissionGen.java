// Stand-in for PermissionGen (lovedise/PermissionGen, kr.co.namee.permissiongen): a small
// replacement with only the member this app uses.
package kr.co.namee.permissiongen;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for run-time permissions. Returns at once; no result is dispatched back.
 */
public class PermissionGen {

    /**
     * On API 23 and up, requests those of the permissions that are not granted yet. Below 23 it
     * does nothing.
     */
    public static void needPermission(Activity activity, int requestCode, String[] permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // The library would call the @PermissionSuccess method here; this stub does not.
            return;
        }
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (!denied.isEmpty()) {
            ActivityCompat.requestPermissions(activity, denied.toArray(new String[denied.size()]),
                    requestCode);
        }
    }
}
