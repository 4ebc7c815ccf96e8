package com.telnotec.utils.cmhlibrary

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * Common helpers on the context set by CommonHelperCreate.setContext
 */

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

/** dp to px */
fun dip2px(dp: Float): Int = (dp * CommonContext.resources.displayMetrics.density + 0.5f).toInt()

fun dip2px(dp: Int): Int = dip2px(dp.toFloat())

/** Height of the status bar in px, 0 if the system has none */
fun getStatusBarHeight(): Int {
    val res = CommonContext.resources
    val id = res.getIdentifier("status_bar_height", "dimen", "android")
    return if (id > 0) res.getDimensionPixelSize(id) else 0
}

/** Screen width in px */
fun screenWidth(): Int = CommonContext.resources.displayMetrics.widthPixels

/** Runs action on the main thread after delay ms */
fun globalDelayPerform(delay: Long, action: () -> Unit) {
    mainHandler.postDelayed({ action() }, delay)
}

/** Hides the soft keyboard shown for view */
fun hideKeyboard(view: View) {
    val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    imm?.hideSoftInputFromWindow(view.windowToken, 0)
}

private val preferences by lazy {
    CommonContext.getSharedPreferences(CommonContext.packageName + "_preferences", Context.MODE_PRIVATE)
}

/** Reads key as the type of default; default while it is unset */
fun <T> SharedPreferences.readPreference(key: String, default: T): Any? = when (default) {
    is String -> getString(key, default)
    is Boolean -> getBoolean(key, default)
    is Int -> getInt(key, default)
    is Long -> getLong(key, default)
    is Float -> getFloat(key, default)
    else -> throw IllegalArgumentException("preference type of $key")
}

/** Puts value under key as its own type */
fun <T> SharedPreferences.Editor.writePreference(key: String, value: T): SharedPreferences.Editor = when (value) {
    is String -> putString(key, value)
    is Boolean -> putBoolean(key, value)
    is Int -> putInt(key, value)
    is Long -> putLong(key, value)
    is Float -> putFloat(key, value)
    else -> throw IllegalArgumentException("preference type of $key")
}

/** Reads key as the type of default; default while it is unset */
fun <T> getPreference(key: String, default: T): Any? = preferences.readPreference(key, default)

/** Stores value under key, asynchronously while preferenceAsyn is set */
fun <T> putPreference(key: String, value: T) = preferences.edit().writePreference(key, value).run {
    if (preferenceAsyn) apply() else commit()
}
