package com.solroro.thepalacemuseumdaily.base.gang

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager
import com.solroro.thepalacemuseumdaily.App

/**
 * Screen helpers shared by the pages.
 */
object ScreenUtil {
    /** The whole screen in pixels, [width, height], system bars included. */
    val realScreenSizePx: IntArray
        get() {
            val metrics = DisplayMetrics()
            val wm = App.instance.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            wm.defaultDisplay.getRealMetrics(metrics)
            return intArrayOf(metrics.widthPixels, metrics.heightPixels)
        }
}
