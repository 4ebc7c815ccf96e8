/*
 * Searches a keyword against the backend and checks the results list, the item a result opens, and
 * the search history. A second test checks that closing the results while an item loads starts
 * nothing. The search screen waits for six tag views before typing, its started intent is used to
 * build SearchResultAction, and the search screen is then paused and resumed before its history
 * list is read.
 */
package com.solroro.thepalacemuseumdaily.business.search

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayout
import com.solroro.thepalacemuseumdaily.BackendTest
import com.solroro.thepalacemuseumdaily.R
import com.solroro.thepalacemuseumdaily.awaitValue
import com.solroro.thepalacemuseumdaily.business.collect.CollectionContentAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SearchTest : BackendTest() {
    @Test
    fun aKeywordListsTheItemsHoldingItAndStaysInTheHistory() {
        // Clears the stored history, so the keyword searched here becomes the first history entry.
        SearchHistoryManager.get().clearHistory()
        val controller = Robolectric.buildActivity(SearchAction::class.java).setup()
        val search = controller.get()
        val tags = search.findViewById<FlexboxLayout>(R.id.layout_search_tag_container)
        // Waits until the tag container holds six views before typing.
        awaitValue { tags.takeIf { it.childCount == 6 } }
        val edit = search.findViewById<EditText>(R.id.layout_search_edit)
        edit.setText("青花")
        // The search action on the edit field starts the results screen with the keyword.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)

        // The shadow only records the started intent, so the results screen is built from it here.
        val result = Robolectric.buildActivity(SearchResultAction::class.java, shadowOf(search).nextStartedActivity).setup().get()
        val list = result.findViewById<RecyclerView>(R.id.layout_search_result_list)
        val titles = awaitValue {
            (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.item_search_result_title_tv).text.toString() }
                .takeIf { it.isNotEmpty() }
        }
        // Exactly the two titles that hold the keyword, in the order they are listed.
        assertEquals(listOf("青花缠枝莲纹梅瓶", "青花海水龙纹扁壶"), titles)
        list.getChildAt(1).performClick()
        val item = awaitValue { shadowOf(result).nextStartedActivity }
        // The position extra indexes CollectionContentAction.MAIN_DATA_LIST, which must hold item
        // 1009 for the second row; the default -1 would throw out of bounds.
        assertEquals("1009", CollectionContentAction.MAIN_DATA_LIST[item.getIntExtra("position", -1)].id)

        // Pausing and resuming lets the search screen read the history again before its list is
        // checked.
        controller.pause().resume()
        val history = search.findViewById<RecyclerView>(R.id.layout_search_history_list)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("青花", (history.getChildAt(0) as TextView).text.toString())
        // Deleting the history must hide the whole history box.
        search.findViewById<View>(R.id.layout_search_history_del_iv).performClick()
        assertEquals(View.GONE, search.findViewById<View>(R.id.layout_search_history_box).visibility)
    }

    @Test
    fun leavingTheResultsWhileAnItemDownloadsOpensNothingAfterwards() {
        // Passes the keyword directly as searchKeywords, skipping the search screen.
        val intent = Intent(RuntimeEnvironment.getApplication(), SearchResultAction::class.java).putExtra("searchKeywords", "青花")
        val controller = Robolectric.buildActivity(SearchResultAction::class.java, intent).setup()
        val list = controller.get().findViewById<RecyclerView>(R.id.layout_search_result_list)
        awaitValue { list.getChildAt(0) }.performClick()
        // The screen is destroyed right after the tap, while the item's download is still going.
        controller.pause().stop().destroy()
        // About a second of real sleeps and looper time, so a late answer can arrive and its
        // posted work can run.
        repeat(100) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        }
        // Nothing may be started once the results screen is gone.
        assertNull(shadowOf(controller.get()).nextStartedActivity)
    }
}
