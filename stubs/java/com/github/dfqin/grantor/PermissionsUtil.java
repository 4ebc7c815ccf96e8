// Stand-in for grantor (com.github.dfqin:grantor; the served 2.5 needs the support library): checks
// runtime permissions and asks for the missing ones through PermissionActivity.
package com.github.dfqin.grantor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

public class PermissionsUtil {

    static final String EXTRA_KEY = "grantor_key";
    static final String EXTRA_PERMISSIONS = "grantor_permissions";
    static final Map<String, PermissionListener> LISTENERS = new HashMap<>();
    private static int sNextKey;

    /**
     * Calls listener.permissionGranted at once when all are granted; otherwise the system asks the
     * user (context may be any context) and the listener gets the answer.
     */
    public static void requestPermission(Context context, PermissionListener listener, String... permissions) {
        boolean allGranted = true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
            }
        }
        if (allGranted) {
            listener.permissionGranted(permissions);
            return;
        }
        String key = String.valueOf(++sNextKey);
        LISTENERS.put(key, listener);
        Intent intent = new Intent(context, PermissionActivity.class)
                .putExtra(EXTRA_KEY, key)
                .putExtra(EXTRA_PERMISSIONS, permissions);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
