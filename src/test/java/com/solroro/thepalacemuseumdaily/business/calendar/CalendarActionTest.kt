package com.solroro.thepalacemuseumdaily.business.calendar

import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.widget.GridView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.solroro.thepalacemuseumdaily.R
import com.solroro.thepalacemuseumdaily.model.bean.MainData
import com.solroro.thepalacemuseumdaily.model.bean.ToEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The calendar: it opens on the day's month, the month bar moves a month, a picked day is posted and closes it. */
@RunWith(RobolectricTestRunner::class)
class CalendarActionTest {
    private val picked = ArrayList<String>()

    @Subscribe
    fun onEvent(event: ToEvent) {
        if (event.tag == "CALENDAR_DATE") picked.add(event.`object` as String)
    }

    @Test
    fun movesAMonthAndPostsThePickedDay() {
        val day = MainData().apply { content_date = "2016-03-07" }
        val intent = Intent(RuntimeEnvironment.getApplication(), CalendarAction::class.java).putExtra("main_data", day)
        val calendar = Robolectric.buildActivity(CalendarAction::class.java, intent).setup().get()
        val months = calendar.findViewById<ViewPager>(R.id.layout_calendar_viewpager)
        val end = System.currentTimeMillis() + 10_000
        while (months.adapter == null) {  // the months are listed off the main thread
            if (System.currentTimeMillis() > end) fail("no months")
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        }
        assertEquals(14, months.currentItem)  // one page a month from January 2015
        assertEquals("2016", calendar.findViewById<TextView>(R.id.tvYear).text.toString())

        calendar.findViewById<RecyclerView>(R.id.layout_calendar_month_bar).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(13, months.currentItem)

        // February 2016 starts on a Monday, the grid's first column; the 8th is the lunar new year
        months.computeScroll()  // the pager's scroll ends on its next frame
        val page = (0 until months.childCount).map { months.getChildAt(it) }.first { it.left == months.scrollX }
        val grid = (page as ViewGroup).getChildAt(0) as GridView
        assertEquals("8\n正月", grid.getChildAt(7).findViewById<TextView>(R.id.item_day).text.toString())
        EventBus.getDefault().register(this)
        try {
            grid.getChildAt(9).performClick()
        } finally {
            EventBus.getDefault().unregister(this)
        }
        assertEquals(listOf("2016-02-10"), picked)
        assertTrue(calendar.isFinishing)
    }
}
