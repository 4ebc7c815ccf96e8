/*
 * Tests the topic list and topic detail against a server whose data has nine extra topics. The
 * list first shows 10 rows. Scrolling to the end loads more, until 12 rows show. A tapped topic
 * starts TopicDetailAction with that topic. In the detail, a tapped item starts
 * CollectionContentAction with an index into the shared static MAIN_DATA_LIST.
 */
package com.solroro.thepalacemuseumdaily.business.topic

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solroro.thepalacemuseumdaily.BackendTest
import com.solroro.thepalacemuseumdaily.R
import com.solroro.thepalacemuseumdaily.awaitValue
import com.solroro.thepalacemuseumdaily.business.collect.CollectionContentAction
import com.solroro.thepalacemuseumdaily.model.bean.ExhibitionSimple
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TopicTest : BackendTest() {
    companion object {
        /** The stand-in's data with nine more topics (copies of the first), so the list has a second page. */
        @BeforeClass @JvmStatic  // in place of BackendTest's, which starts the plain data
        fun startServer() = startServerWith { data ->
            val topics = data.getAsJsonArray("exhibitions")
            // Ids 91 to 99 keep the copies distinct from each other and from the first topic.
            for (n in 1..9) topics.add(topics[0].deepCopy().asJsonObject.apply { addProperty("id", "9$n") })
        }
    }

    /** The rows of the app's adapter (the wrapper adds refresh header, header, footer and load-more rows). */
    private fun rows(list: RecyclerView) = list.adapter!!.itemCount - 4

    /**
     * Opens the list and waits until the app's own rows (the adapter count minus the wrapper's 4)
     * reach 10.
     */
    private fun openList(): Pair<TopicAction, RecyclerView> {
        val topics = Robolectric.buildActivity(TopicAction::class.java).setup().get()
        val list = topics.findViewById<RecyclerView>(R.id.layout_topic_irecyclerView)
        // awaitValue keeps polling while the lambda gives null; takeIf gives null until the row
        // count matches.
        awaitValue { list.takeIf { rows(it) == 10 } }
        return topics to list
    }

    @Test
    fun theListShowsTheFirstPageAndLoadsTheNext() {
        val (_, list) = openList()
        // Scrolling far past the end brings the load-more row into view, which fetches the next
        // page; the wait then expects 12 rows.
        list.scrollBy(0, 100_000)
        awaitValue { list.takeIf { rows(it) == 12 } }
    }

    @Test
    fun aTopicOpensItsDetailWithTitleAndItemsAndAnItemOpensItsPage() {
        val (topics, list) = openList()
        // Adapter positions include the wrapper's rows; the topic at position 2 is the one with id
        // "21" in the served data.
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        val opened = shadowOf(topics).nextStartedActivity
        assertEquals("21", (opened.getSerializableExtra("topic") as ExhibitionSimple).id)

        val detail = Robolectric.buildActivity(TopicDetailAction::class.java, opened).setup().get()
        assertEquals("青花", detail.findViewById<TextView>(R.id.view_topic_detail_header_title_tv).text.toString())
        val grid = detail.findViewById<RecyclerView>(R.id.layout_topic_detail_grid)
        // The detail grid uses the same adapter wrapper, so 3 here means three app rows.
        awaitValue { grid.takeIf { rows(it) == 3 } }
        grid.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.item_collection_press).performClick()
        val item = awaitValue { shadowOf(detail).nextStartedActivity }
        assertEquals(CollectionContentAction::class.java.name, item.component!!.className)
        // The intent carries only an index; the item is identified by looking it up in the static
        // list the detail filled.
        assertEquals("1001", CollectionContentAction.MAIN_DATA_LIST[item.getIntExtra("position", -1)].id)
    }
}
