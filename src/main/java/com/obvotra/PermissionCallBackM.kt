/*
 * Callback pair that reports, per request code, which permissions were granted or denied.
 */
package com.obvotra

interface PermissionCallBackM {
    fun onPermissionGrantedM(requestCode: Int, vararg perms: String)
    fun onPermissionDeniedM(requestCode: Int, vararg perms: String)
}
