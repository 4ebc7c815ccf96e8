// Stand-in for grantor (com.github.dfqin:grantor): the invisible activity that asks the system for the
// permissions and hands the answer to the waiting PermissionListener. Declare it in the manifest with
// android:theme="@android:style/Theme.Translucent.NoTitleBar".
package com.github.dfqin.grantor;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks once for the intent's permissions, then removes the keyed listener from PermissionsUtil and
 * reports either granted, or denied with the refused ones; an empty answer counts as denied.
 */
public class PermissionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            requestPermissions(getIntent().getStringArrayExtra(PermissionsUtil.EXTRA_PERMISSIONS), 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        PermissionListener listener = PermissionsUtil.LISTENERS.remove(getIntent().getStringExtra(PermissionsUtil.EXTRA_KEY));
        if (listener != null) {
            if (denied.isEmpty() && permissions.length > 0) {
                listener.permissionGranted(permissions);
            } else {
                listener.permissionDenied(denied.isEmpty() ? permissions : denied.toArray(new String[0]));
            }
        }
        finish();
        overridePendingTransition(0, 0);
    }
}
