package com.solroro.thepalacemuseumdaily.business.all

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.solroro.thepalacemuseumdaily.App
import com.solroro.thepalacemuseumdaily.BackendTest
import com.solroro.thepalacemuseumdaily.R
import com.solroro.thepalacemuseumdaily.awaitValue
import com.solroro.thepalacemuseumdaily.business.collect.CollectionContentAction
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class AllDataTest : BackendTest() {
    companion object {
        /** The stand-in's items repeated to 400 days, so the days reach into the year before. */
        @BeforeClass @JvmStatic  // in place of BackendTest's, which starts the plain data
        fun startServer() = startServerWith { data ->
            val items = data.getAsJsonArray("items")
            val first = items.size()
            for (n in first until 400) items.add(items[n % first].deepCopy().asJsonObject.apply { addProperty("id", (5000 + n).toString()) })
        }
    }

    private fun rows(list: RecyclerView) = list.adapter!!.itemCount - 4

    private fun pullDown(list: RecyclerView) {
        val t = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, 50f, 0))
        for (i in 1..12) list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100f, 50f + i * 40, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100f, 530f, 0))
    }

    @Test
    fun theDaysOfThisYearShowAndAPullLoadsTheYearBefore() {
        App.mData = null
        val screen = Robolectric.buildActivity(AllDataAction::class.java).setup()
        val all = screen.get()
        val list = all.findViewById<RecyclerView>(R.id.layout_all_data_irecyclerView)
        val today = LocalDate.now()
        // this year's days with a month header before each first day and the year header before 1 January
        val thisYear = today.dayOfYear + today.monthValue + 1
        awaitValue { list.takeIf { rows(it) == thisYear } }

        // the last day is today's item, opened from the days the list loaded
        val last = list.adapter!!.itemCount - 3
        list.scrollToPosition(last)
        shadowOf(Looper.getMainLooper()).idle()
        val open = { list.findViewHolderForAdapterPosition(last)!!.itemView.findViewById<View>(R.id.item_collection_press).performClick() }
        open()
        val day = awaitValue { shadowOf(all).nextStartedActivity }
        assertEquals(today.toString(), CollectionContentAction.MAIN_DATA_LIST[day.getIntExtra("position", -1)].content_date)
        // back from the day, the same day opens again
        screen.pause().resume()
        open()
        assertEquals(day.getIntExtra("position", -1), awaitValue { shadowOf(all).nextStartedActivity }.getIntExtra("position", -2))

        list.scrollBy(0, -1_000_000)
        pullDown(list)
        awaitValue { list.takeIf { rows(it) > thisYear } }
    }
}
