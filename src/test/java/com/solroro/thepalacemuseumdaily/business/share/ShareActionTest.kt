/*
 * Tests the share card of one day. `open` builds the day's MainData with images on the test server
 * and starts ShareAction with it. It then waits until the static App.contentShareData has been
 * filled, which carries the share id. The tests check four things: the card's title and date
 * fields, the note round trip through EditAction (shown on the card and saved empty when cleared),
 * saving to the media store, and the WeChat share flow that ends in the success toast.
 */
package com.solroro.thepalacemuseumdaily.business.share

import android.content.Intent
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.solroro.thepalacemuseumdaily.App
import com.solroro.thepalacemuseumdaily.BackendTest
import com.solroro.thepalacemuseumdaily.R
import com.solroro.thepalacemuseumdaily.await
import com.solroro.thepalacemuseumdaily.business.edit.EditAction
import com.solroro.thepalacemuseumdaily.business.home.ToastView
import com.solroro.thepalacemuseumdaily.common.db.EditDataDal
import com.solroro.thepalacemuseumdaily.model.bean.MainData
import com.solroro.thepalacemuseumdaily.wxapi.WXEntryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The share card of a day, opened as the detail view opens it. */
@RunWith(RobolectricTestRunner::class)
class ShareActionTest : BackendTest() {
    /** Opens the card of 2021-05-20 and waits for the backend's share id. */
    private fun open(): ActivityController<ShareAction> {
        // Clears the shared static value, so the await below waits for this opening's answer and
        // not one left by an earlier test.
        App.contentShareData = null
        // Date "2021-05-20" gives the month "05" and day "20" checked below. The test expects
        // sub_title to be split at the dot into the date text "五月二十日" and the week text "星期四".
        val day = MainData().apply {
            id = "1001"
            content_date = "2021-05-20"
            content_name = "青花缠枝莲纹瓶"
            content_year = "明 永乐"
            sub_title = "五月二十日・星期四"
            content_image = server.base() + "/img/content-1001.png"
            thumb_image = server.base() + "/img/thumb-1001.png"
        }
        val intent = Intent(RuntimeEnvironment.getApplication(), ShareAction::class.java)
            .putExtra("main_data", day).putExtra("shareUrl", "")
        // setup() takes the activity through create, start and resume before the wait.
        val controller = Robolectric.buildActivity(ShareAction::class.java, intent).setup()
        await { App.contentShareData != null }
        return controller
    }

    @Test
    fun cardShowsTheDaysTitleAndDate() {
        val share = open().get()
        assertEquals("青花缠枝莲纹瓶", share.findViewById<TextView>(R.id.layout_share_image_title_tv).text.toString())
        assertEquals("05", share.findViewById<TextView>(R.id.layout_share_image_month).text.toString())
        assertEquals("20", share.findViewById<TextView>(R.id.layout_share_image_day).text.toString())
        assertEquals("五月二十日", share.findViewById<TextView>(R.id.layout_share_image_date).text.toString())
        assertEquals("星期四", share.findViewById<TextView>(R.id.layout_share_image_week).text.toString())
        // The share id arrives from the backend, so the wait in open is what makes it non-null
        // here.
        assertNotNull(App.contentShareData!!.shareId)
    }

    @Test
    fun noteWrittenInTheEditorShowsOnTheCard() {
        val controller = open()
        val share = controller.get()
        share.findViewById<View>(R.id.layout_share_notes).performClick()
        val editIntent = shadowOf(share).nextStartedActivity
        // The notes button starts the editor; its intent is reused below to build that editor.
        assertEquals(EditAction::class.java.name, editIntent.component!!.className)

        val edit = Robolectric.buildActivity(EditAction::class.java, editIntent).setup().get()
        edit.findViewById<TextView>(R.id.layout_edit_edit).text = "雨后天青"
        // Picks an expression, which later shows as the card's expression view.
        edit.findViewById<View>(R.id.item_expression_box_xi).performClick()
        edit.findViewById<View>(R.id.layout_edit_arrow).performClick()
        // Pausing before the result and resuming after it matches a real return from another
        // activity. The result carries only the editor's result code and null data, so the card
        // must take the note from somewhere other than the returned intent.
        controller.pause()
        shadowOf(share).receiveResult(editIntent, shadowOf(edit).resultCode, null)
        controller.resume()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))  // the card's overlay fade ends

        assertEquals("雨后天青", share.findViewById<TextView>(R.id.layout_share_image_text).text.toString())
        assertEquals(View.VISIBLE, share.findViewById<View>(R.id.layout_share_image_expression).visibility)
    }

    @Test
    fun noteClearedInTheEditorIsSavedEmpty() {
        val share = open().get()
        share.findViewById<View>(R.id.layout_share_notes).performClick()
        val editIntent = shadowOf(share).nextStartedActivity
        // Opens the editor twice with the same intent: the first pass writes a note, the second
        // clears it. The saved record must end up empty, not hold the first text.
        for (text in listOf("雨后天青", "")) {
            val edit = Robolectric.buildActivity(EditAction::class.java, editIntent).setup().get()
            edit.findViewById<TextView>(R.id.layout_edit_edit).text = text
            edit.findViewById<View>(R.id.layout_edit_arrow).performClick()
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))  // the editors' guide animations end
        // Reads the stored note for the card's date directly from the database helper.
        assertEquals("", EditDataDal().getEditDataByDate("2021-05-20").content)
    }

    @Test
    fun saveWritesTheCardToTheAlbum() {
        val share = open().get()
        share.findViewById<View>(R.id.layout_share_save).performClick()
        val content = share.findViewById<ViewGroup>(android.R.id.content)
        // Saving finishes asynchronously; the result is shown as a ToastView added to the content
        // frame, so the test waits for one to appear.
        await { (0 until content.childCount).any { content.getChildAt(it) is ToastView } }

        val toast = (0 until content.childCount).map { content.getChildAt(it) }.first { it is ToastView }
        assertEquals("图片保存成功", toast.findViewById<TextView>(R.id.tvContent).text.toString())
        // Robolectric's shadow content resolver records inserts. The last one must target the
        // external images table, which is where the card was written.
        val insert = shadowOf(share.contentResolver).insertStatements.last()
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.uri)
    }

    @Test
    fun weChatShareShowsTheSuccessMessage() {
        val share = open().get()
        share.findViewById<View>(R.id.layout_share_weixin).performClick()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // The share menu is a popup window; wait until it is showing before reading its rows.
        await { app.latestPopupWindow?.isShowing == true }
        val items = app.latestPopupWindow.contentView
            .findViewById<LinearLayout>(com.evlalor.common.R.id.layout_bottom_popup_menu_list)
        items.getChildAt(0).performClick()  // 分享到微信好友
        var answer: Intent? = null
        // The lambda assigns `answer` while it polls, so the wait ends holding the first intent
        // started by the share.
        await { answer = shadowOf(share).nextStartedActivity; answer != null }
        assertEquals(WXEntryActivity::class.java.name, answer!!.component!!.className)

        // Running the entry activity with that intent lets the app handle the WeChat answer, which
        // raises the toast checked below.
        Robolectric.buildActivity(WXEntryActivity::class.java, answer).setup()
        assertEquals(share.getString(R.string.share_success),
            ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.layout_toast_content).text.toString())
    }
}
