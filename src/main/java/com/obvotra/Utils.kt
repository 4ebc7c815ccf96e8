/*
 * Runtime permission helpers that accept an Activity, an androidx Fragment or a platform Fragment,
 * plus an API-level test and a null-safe list emptiness check.
 */
package com.obvotra

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment

object Utils {
    fun isOverMarshmallow(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
    }

    /**
     * Returns null for a null activity and an empty list below API 23, where permissions are
     * granted at install. Otherwise it keeps, in input order, each permission the activity lacks;
     * for example, CAMERA and READ_CONTACTS with only CAMERA granted gives [READ_CONTACTS].
     */
    fun findDeniedPermissions(activity: Activity?, vararg permission: String): List<String>? {
        if (activity==null)return null
        val deniedPermissions: MutableList<String> = ArrayList()
        if (isOverMarshmallow()) {
            for (value in permission) {
                if(activity.checkSelfPermission(value)!= PackageManager.PERMISSION_GRANTED){
                    deniedPermissions.add(value)
                }
            }
        }
        return deniedPermissions
    }

    /**
     * Chooses the rationale check that matches the target's type. A null perm throws for all three
     * handled types, and any other target gives false.
     */
    fun shouldShowRequestPermissionRationale(target: Any?, perm: String?): Boolean {
        if (target is Activity) {
            return ActivityCompat.shouldShowRequestPermissionRationale(
                target,
                perm!!
            )
        } else if (target is Fragment) {
            return target.shouldShowRequestPermissionRationale(perm!!)
        } else if (target is android.app.Fragment) {
            return if (isOverMarshmallow()) {
                target.shouldShowRequestPermissionRationale(
                    perm!!
                )
            } else false
        }
        return false
    }

    /**
     * A Fragment target returns its host activity, which is null while the fragment is detached.
     */
    fun getActivity(target: Any?): Activity? {
        if(target is Activity){
            return target
        }else if(target is Fragment){
            return target.activity
        }else if(target is android.app.Fragment){
            return target.activity
        }
        return null
    }

    fun isEmpty(list:List<*>?):Boolean{
        return list == null || list.isEmpty()
    }
}
