// Stand-in for grantor (com.github.dfqin:grantor): result of PermissionsUtil.requestPermission.
package com.github.dfqin.grantor;

public interface PermissionListener {
    /** Every requested permission is granted; gets the whole requested list. */
    void permissionGranted(String[] permission);

    /** Gets the permissions the user refused. */
    void permissionDenied(String[] permission);
}
