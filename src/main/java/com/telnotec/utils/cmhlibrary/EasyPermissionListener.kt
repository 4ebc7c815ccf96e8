package com.telnotec.utils.cmhlibrary

import com.github.dfqin.grantor.PermissionListener

/**
 * EasyPermission listener
 *
 * @property action called with true when the permissions are granted, false when denied
 */
class EasyPermissionListener(private val action: (Boolean) -> Unit) : PermissionListener {

    /**
     * The permissions array is not inspected, so the caller learns only whether the request as a
     * whole succeeded.
     */
    override fun permissionGranted(permissions: Array<out String>) {
        action(true);
    }

    override fun permissionDenied(permissions: Array<out String>) {
        action(false);
    }
}
