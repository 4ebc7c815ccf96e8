/*
 * Checks that About, opened from settings, shows its image bands in a RecyclerView whose floating
 * layer scrolls 1.2 times as far as the list. awaitDecoded sleeps real time so decoding threads
 * can finish and idles the main looper to deliver their results, failing after 10 s.
 */
package com.solroro.thepalacemuseumdaily.business.about

import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.solroro.thepalacemuseumdaily.R
import com.solroro.thepalacemuseumdaily.business.set.SetActivity
import com.solroro.thepalacemuseumdaily.from20221129.lastClickTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AboutTest {

    /**
     * i is a child index among the rows now laid out, not an adapter position; the band is the
     * first child of that row.
     */
    private fun band(list: RecyclerView, i: Int) = ((list.getChildAt(i) as ViewGroup).getChildAt(0) as ImageView)

    private fun awaitDecoded(list: RecyclerView, i: Int) {
        val end = System.currentTimeMillis() + 10_000
        while (band(list, i).drawable !is BitmapDrawable) {
            if (System.currentTimeMillis() > end) fail("band not decoded")
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun settingsOpenAboutWhoseBandsScrollWithTheFloatsFaster() {
        val settings = Robolectric.buildActivity(SetActivity::class.java).setup().get()
        // Clearing the shared tap guard keeps the click from being dropped as too soon after an
        // earlier one.
        lastClickTime = 0L
        settings.findViewById<View>(R.id.flAboutUs).performClick()
        val opened = shadowOf(settings).nextStartedActivity
        val about = Robolectric.buildActivity(AboutAction::class.java, opened).setup().get()
        val list = about.findViewById<RecyclerView>(R.id.layout_about_bmp)
        shadowOf(Looper.getMainLooper()).idle()
        awaitDecoded(list, 0)

        // After a 700 px scroll the first visible position must be past 0, and the float's scrollY
        // must equal getScollYDistance times 1.2, truncated by toInt.
        list.scrollBy(0, 700)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue((list.layoutManager as androidx.recyclerview.widget.LinearLayoutManager).findFirstVisibleItemPosition() > 0)
        awaitDecoded(list, list.childCount - 1)
        assertEquals((about.getScollYDistance() * 1.2f).toInt(), about.findViewById<ViewGroup>(R.id.layout_about_float).scrollY)
    }
}
