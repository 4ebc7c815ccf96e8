/*
 * Tests the collection screen for a WeChat-signed user. Sign-in and two likes are made with direct
 * HTTP calls to the test server, and the token and login type are stored in preferences before the
 * screen is built. The screen must list both items, open one in CollectionContentAction, and
 * remove the other in choose mode after a confirm dialog. Last, the server's like list must hold
 * only the survivor.
 */
package com.solroro.thepalacemuseumdaily.business.collect

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder
import com.google.gson.JsonParser
import com.solroro.thepalacemuseumdaily.BackendTest
import com.solroro.thepalacemuseumdaily.Constant
import com.solroro.thepalacemuseumdaily.R
import com.solroro.thepalacemuseumdaily.awaitValue
import com.solroro.thepalacemuseumdaily.from20221129.putPreference
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CollectionTest : BackendTest() {
    /** A call to the stand-in as the user of token (the WeChat sign-in and likes, made outside this screen). */
    private fun call(path: String, token: String? = null): String =
        (URL(server.base() + path).openConnection() as HttpURLConnection).run {
            // Every call is a POST; a token, when given, goes in a Bearer Authorization header,
            // and the body is returned as text.
            requestMethod = "POST"
            token?.let { setRequestProperty("Authorization", "Bearer $it") }
            inputStream.reader().readText()
        }

    /**
     * Grid rows start at adapter position 2, so row 0 is the first collected item; the count
     * checks subtract the 4 adapter entries that are not items.
     */
    private fun press(grid: RecyclerView, row: Int) =
        grid.findViewHolderForAdapterPosition(row + 2)!!.itemView.findViewById<View>(R.id.item_collection_press).performClick()

    @Test
    fun aUserWhoCollectedTwoItemsSeesBothOpensOneAndRemovesTheOther() {
        // The login answer's access_token is the token every later call and the screen use.
        val token = JsonParser.parseString(call("/api/login/wx?grant_type=mobile&mobile=MRGG_WX@c1")).asJsonObject["access_token"].asString
        putPreference(Constant.TOKEN, token)
        putPreference(Constant.LOGINTYPE, "WXLOGIN")
        // Likes 1003 and 1007 in one call, as a comma-separated contentId.
        call("/api/like?contentId=1003,1007", token)

        val collect = Robolectric.buildActivity(CollectionAction::class.java).setup().get()
        val grid = collect.findViewById<RecyclerView>(R.id.layout_collection_grid)
        awaitValue { grid.takeIf { it.adapter!!.itemCount - 4 == 2 } }

        press(grid, 1)
        val opened = awaitValue { shadowOf(collect).nextStartedActivity }
        assertEquals(CollectionContentAction::class.java.name, opened.component!!.className)
        // Row 1 must be item 1003; the position extra indexes
        // CollectionContentAction.MAIN_DATA_LIST.
        assertEquals("1003", CollectionContentAction.MAIN_DATA_LIST[opened.getIntExtra("position", -1)].id)
        // left while the item its arrow asked for is still to come
        val content = Robolectric.buildActivity(CollectionContentAction::class.java, opened).setup()
        content.get().findViewById<View>(R.id.layout_collection_content_left_iv).performClick()
        content.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        collect.findViewById<View>(R.id.layout_collection_choose_tv).performClick()
        press(grid, 0)
        collect.findViewById<View>(R.id.layout_collection_bottom).performClick()
        val confirm = ArrayList<View>()
        // The confirm control is found by its text in the dialog's window and must be a Button,
        // since other views may carry the same text.
        NiftyDialogBuilder.getInstance(collect).window!!.decorView.findViewsWithText(confirm, collect.getString(R.string.confirm), View.FIND_VIEWS_WITH_TEXT)
        confirm.first { it is android.widget.Button }.performClick()
        awaitValue { grid.takeIf { it.adapter!!.itemCount - 4 == 1 } }
        // The server's first page of likes must hold just 1003, so the removal reached the backend
        // and not only the grid.
        val left = JsonParser.parseString(call("/api/likeList?current=1&size=20", token)).asJsonObject["data"].asJsonObject["records"].asJsonArray
        assertEquals(listOf("1003"), left.map { it.asJsonObject["id"].asString })
    }
}
