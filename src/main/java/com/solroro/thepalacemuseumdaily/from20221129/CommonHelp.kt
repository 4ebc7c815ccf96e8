package com.solroro.thepalacemuseumdaily.from20221129

import android.app.Application
import android.util.Log
import android.view.View
import android.widget.Toast

/** The application, set at start; the "myPrefs" preferences (PrefsProvider) read it. */
var mApp: Application? = null

/** Debug print to the log. */
fun p(msg: Any?) {
    Log.d("p", msg.toString())
}

/** Reads key from the "myPrefs" preferences as the type of default; default while it is unset. */
@Suppress("UNCHECKED_CAST")
fun <T> findPreference(key: String, default: T): T = with(PrefsProvider()()) {
    when (default) {
        is String -> getString(key, default)
        is Boolean -> getBoolean(key, default)
        is Int -> getInt(key, default)
        is Long -> getLong(key, default)
        is Float -> getFloat(key, default)
        else -> throw IllegalArgumentException("preference type of $key")
    } as T
}

/** Stores value under key in the "myPrefs" preferences. */
fun <T> putPreference(key: String, value: T) = with(PrefsProvider()().edit()) {
    when (value) {
        is String -> putString(key, value)
        is Boolean -> putBoolean(key, value)
        is Int -> putInt(key, value)
        is Long -> putLong(key, value)
        is Float -> putFloat(key, value)
        else -> throw IllegalArgumentException("preference type of $key")
    }.apply()
}

/** putPreference with the value first: put(token, "TOKEN"). */
fun <T> put(value: T, key: String) = putPreference(key, value)

/** The app's one Gson. */
val gson = com.google.gson.Gson()

/** The same Gson for callers that ask by function (Java sees gson's getter as getGson()). */
@JvmName("gsonInstance")
fun getGson() = gson

/** Shows msg in a short toast. */
fun td(msg: String) = Toast.makeText(mApp, msg, Toast.LENGTH_SHORT).show()

/** Runs block with the view on each click. */
fun <T : View> T.vClick(block: (T) -> Unit) = setOnClickListener { block(this) }
