/*
 * Requests Android runtime permissions through PermissionsUtil, using CommonContext, and reports
 * the outcome to a caller's callback. Three functions wrap the callback in EasyPermissionListener,
 * which passes true on grant and false on denial, while storageOk runs its action only on grant.
 */
package com.telnotec.utils.cmhlibrary

import android.Manifest
import com.github.dfqin.grantor.PermissionListener
import com.github.dfqin.grantor.PermissionsUtil

/**
 * Permission helpers
 */

fun storagePermission(action : (Boolean) -> Unit) {
    val permissions : Array<out String> = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    val listener = EasyPermissionListener(action);

    // The array is spread with * because requestPermission takes permissions as a vararg.
    PermissionsUtil.requestPermission(CommonContext, listener, *permissions);
}

fun cameraPermission(action: (Boolean) -> Unit) {
    val permissions : Array<out String> = arrayOf(Manifest.permission.CAMERA);
    val listener = EasyPermissionListener(action);

    PermissionsUtil.requestPermission(CommonContext, listener, *permissions);
}

/**
 * The caller supplies the permission list instead of a fixed one.
 */
fun requestEasyPermission(permissions : Array<String>, action: (Boolean) -> Unit) {
    val listener = EasyPermissionListener(action);

    PermissionsUtil.requestPermission(CommonContext, listener, *permissions);
}

/**
 * Requests the storage permissions and runs [action] only when they are granted.
 */
fun storageOk(action: () -> Unit) {
    val permissions : Array<out String> = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    val listener = object : PermissionListener {
        override fun permissionGranted(permissions: Array<out String>) {
            action();
        }

        // Denial is ignored, so the caller gets no signal and action never runs.
        override fun permissionDenied(permissions: Array<out String>) {

        }
    };

    PermissionsUtil.requestPermission(CommonContext, listener, *permissions);
}
