/*
 * Opens the home activity, waits for App.mData to hold days and opens the calendar overlay. It
 * then checks that picking the date ten days before today shows that date in the home pager and
 * removes the overlay. Months change through the month bar, whose adapter positions are month
 * numbers minus one, or through the arrow buttons, with a second of looper time after each change.
 * The visible month page is the child whose left edge matches the pager's scroll position, and the
 * day cell is computed for a grid that starts on Monday.
 */
package com.solroro.thepalacemuseumdaily.business.home

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.solroro.thepalacemuseumdaily.App
import com.solroro.thepalacemuseumdaily.BackendTest
import com.solroro.thepalacemuseumdaily.R
import com.solroro.thepalacemuseumdaily.await
import com.solroro.thepalacemuseumdaily.business.home.adapter.ViewPagerAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.time.LocalDate

/** The calendar overlay of the home screen: move through the months, pick a day, land on it. */
@RunWith(RobolectricTestRunner::class)
class CalendarTest : BackendTest() {
    @Test
    fun pickedDayOpensOnTheHomeScreen() {
        val home = Robolectric.buildActivity(HomeAction::class.java).setup().get()
        await { App.mData?.isNotEmpty() == true }
        home.findViewById<View>(R.id.fragment_main_calendar_btn).performClick()
        val months = home.findViewById<ViewPager>(R.id.layout_calendar_viewpager)
        await { months.adapter != null }
        val bar = home.findViewById<RecyclerView>(R.id.layout_calendar_month_bar)
        // month(m) taps the bar item for month m, 1 to 12, at adapter position m - 1; the !! fails
        // if that holder is not laid out.
        fun month(m: Int) = bar.findViewHolderForAdapterPosition(m - 1)!!.itemView.performClick()

        // a loaded day (the stand-in serves the last two weeks), reached from the month before today's
        val today = LocalDate.now()
        val target = today.minusDays(10)
        val opened = months.currentItem
        // First moves back from the month that opened, so the assertion below proves the month
        // page changes. It uses the bar for the previous month, or the left arrow in January,
        // where the bar has no earlier month.
        if (today.monthValue > 1) month(today.monthValue - 1) else home.findViewById<View>(R.id.layout_calendar_left_arrow).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(months.currentItem < opened)
        // Then moves to the target's month. For example, on day 5 of a month other than January,
        // the target lies in the previous month of the same year, so month(target.monthValue) is
        // tapped. On day 5 of January, the target lies in the previous year, so month(12) is
        // tapped.
        if (target.year == today.year) {
            if (today.monthValue == 1) home.findViewById<View>(R.id.layout_calendar_right_arrow).performClick()
            month(target.monthValue)
        } else {
            month(12)
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        // the month page shown (the pager's scroll ends on its next frame); its grid starts on Monday
        months.computeScroll()
        // first() throws if no child's left edge equals scrollX.
        val page = (0 until months.childCount).map { months.getChildAt(it) }.first { it.left == months.scrollX }
        val grid = (page as ViewGroup).getChildAt(0) as GridView
        // The number of blank cells before the 1st is dayOfWeek.value - 1 (a Monday gives 0), plus
        // the day minus one. Example: a month that starts on a Wednesday (value 3) puts day 10 at
        // 2 + 9 = 11. The next line uses the laid-out child when that cell is visible, or else a
        // fresh view from the adapter.
        val cell = target.withDayOfMonth(1).dayOfWeek.value - 1 + target.dayOfMonth - 1
        (grid.getChildAt(cell - grid.firstVisiblePosition) ?: grid.adapter.getView(cell, null, grid)).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        val days = home.findViewById<ViewPager>(R.id.fragment_main_pager)
        // The fragment that the home pager's adapter holds as current must carry the target's ISO
        // date string.
        assertEquals(target.toString(), (days.adapter as ViewPagerAdapter).currentFragment.data!!.content_date)
        // A null lookup shows that the overlay's views were removed after the pick.
        assertNull(home.findViewById(R.id.layout_calendar_viewpager))
    }
}
