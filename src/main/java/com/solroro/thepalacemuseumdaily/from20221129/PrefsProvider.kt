/*
 * Each call returns the private "myPrefs" SharedPreferences from mApp, and the !! throws a
 * null-pointer exception when the result is null.
 */
package com.solroro.thepalacemuseumdaily.from20221129

import android.content.Context
import android.content.SharedPreferences

internal class PrefsProvider : () -> SharedPreferences {
    override fun invoke(): SharedPreferences {
        return mApp?.getSharedPreferences("myPrefs", Context.MODE_PRIVATE)!!
    }

}
