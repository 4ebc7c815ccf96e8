package com.solroro.thepalacemuseumdaily.from20221129

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.net.ConnectivityManager
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.telnotec.utils.cmhlibrary.readPreference
import com.telnotec.utils.cmhlibrary.writePreference
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** The application, set at start; the "myPrefs" preferences (PrefsProvider) read it. */
var mApp: Application? = null

/** Debug print to the log. */
fun p(msg: Any?) {
    Log.d("p", msg.toString())
}

/** Reads key from the "myPrefs" preferences as the type of default; default while it is unset. */
@Suppress("UNCHECKED_CAST")
fun <T> findPreference(key: String, default: T): T = PrefsProvider()().readPreference(key, default) as T

/** Stores value under key in the "myPrefs" preferences. */
fun <T> putPreference(key: String, value: T) = PrefsProvider()().edit().writePreference(key, value).apply()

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

/** Time of the last accepted tap: screens ignore taps within 500 ms of it. */
var lastClickTime: Long = 0L

fun View?.show() {
    this?.visibility = View.VISIBLE
}

fun View?.gone() {
    this?.visibility = View.GONE
}

/** dp to px. */
fun dip2px(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

fun dip2px(dp: Int): Int = dip2px(dp.toFloat())

/** dp to px, unrounded, for animations. */
@JvmName("dip2pxF")
fun Float.dip2px(): Float = this * Resources.getSystem().displayMetrics.density

/** Screen width and height in px. */
val screenArray: IntArray
    get() = Resources.getSystem().displayMetrics.let { intArrayOf(it.widthPixels, it.heightPixels) }

/** A linear list; orientation is RecyclerView.HORIZONTAL (0) or VERTICAL (1). */
fun RecyclerView.initRV(orientation: Int) {
    layoutManager = LinearLayoutManager(context, orientation, false)
}

@JvmName("initRecyclerView")
fun initRV(rv: RecyclerView, orientation: Int) = rv.initRV(orientation)

/** Loads an image (URL or local path) into the view. */
fun loadImageInto(url: String?, iv: ImageView) {
    Glide.with(iv.context).load(url).into(iv)
}

/** Formats a time in ms ("0": now) with format. */
fun time2String(time: String, format: String): String {
    val ms = time.toLongOrNull() ?: 0L
    return SimpleDateFormat(format, Locale.CHINA).format(if (ms == 0L) Date() else Date(ms))
}

/** The last day of the month after date's month, both in format. */
fun getLastDayOfNextMonth(date: String, format: String): String {
    val sdf = SimpleDateFormat(format, Locale.CHINA)
    val cal = Calendar.getInstance()
    cal.time = sdf.parse(date) ?: Date()
    cal.set(Calendar.DAY_OF_MONTH, 1)
    cal.add(Calendar.MONTH, 1)
    cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH))
    return sdf.format(cal.time)
}

/** Makes a saved image show in the gallery. */
fun refreshGallery(path: String) {
    MediaScannerConnection.scanFile(mApp, arrayOf(path), null, null)
}

fun readAssetsText(name: String): String = mApp!!.assets.open(name).bufferedReader().use { it.readText() }

/** The bitmap scaled by scale; null for no bitmap (a frame that failed to decode). */
fun compressImage(bitmap: Bitmap?, scale: Float): Bitmap? = bitmap?.let {
    Bitmap.createScaledBitmap(it, (it.width * scale).toInt().coerceAtLeast(1), (it.height * scale).toInt().coerceAtLeast(1), true)
}

@Suppress("DEPRECATION")
fun checkNetworkConnected(): Boolean {
    val cm = mApp?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
    return cm.activeNetworkInfo?.isConnected == true
}

/** Tells block whether the app of package pkg is installed. */
fun checkAppInstall(pkg: String, block: (Boolean) -> Unit) {
    val installed = try {
        mApp!!.packageManager.getPackageInfo(pkg, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
    block(installed)
}
