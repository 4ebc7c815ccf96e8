package com.solroro.thepalacemuseumdaily.business.calendar

import android.app.Activity
import android.os.Looper
import android.widget.GridView
import android.widget.TextView
import com.solroro.thepalacemuseumdaily.R
import com.solroro.thepalacemuseumdaily.business.calendar.view.MonthView
import com.solroro.thepalacemuseumdaily.model.bean.DateBean
import com.solroro.thepalacemuseumdaily.model.bean.ToEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A month page of the calendar: days under their weekdays with the lunar date; a picked day is posted. */
@RunWith(RobolectricTestRunner::class)
class MonthViewTest {
    private val picked = ArrayList<String>()

    @Subscribe
    fun onEvent(event: ToEvent) {
        if (event.tag == "CALENDAR_DATE") picked.add(event.`object` as String)
    }

    @Test
    fun pickingADayPostsItsDate() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val page = MonthView(activity)
        page.bindData(DateBean().apply { year = 2016; month = 2 }, "2016-02-03")
        activity.setContentView(page)
        shadowOf(Looper.getMainLooper()).idle()

        // February 2016 starts on a Monday, the grid's first column; the 8th is the lunar new year
        val grid = page.getChildAt(0) as GridView
        assertEquals(29, grid.adapter.count)
        assertEquals("8\n正月", grid.getChildAt(7).findViewById<TextView>(R.id.item_day).text.toString())

        EventBus.getDefault().register(this)
        try {
            grid.getChildAt(9).performClick()
        } finally {
            EventBus.getDefault().unregister(this)
        }
        assertEquals(listOf("2016-02-10"), picked)
        assertTrue(activity.isFinishing)  // the host closes the calendar
    }
}
