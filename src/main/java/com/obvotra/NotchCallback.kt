/*
 * Callback interface whose one method receives a boolean named isNotch.
 */
package com.obvotra

interface NotchCallback {
    fun Notch(isNotch: Boolean)
}
