/*
 * Tests the notification list, detail screen and pop-up card against a backend that serves three
 * notifications. rows() waits for exactly three rows whose holders are
 * NotificationAdapter.ViewHolder, so other children of the list are skipped. card() hands a custom
 * push message carrying a notification id to PushAgent's message handler and waits for the
 * NotificationDialogAction intent it produces, and detail() builds the detail screen from an
 * intent. The tests check which notification a row opens, that a tap after the list's data changed
 * opens nothing, that reading a notification clears the unread flag, and that the card opens the
 * detail and finishes.
 */
package com.solroro.thepalacemuseumdaily.business.notification

import android.content.Intent
import android.view.View
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import com.solroro.thepalacemuseumdaily.BackendTest
import com.solroro.thepalacemuseumdaily.R
import com.solroro.thepalacemuseumdaily.awaitValue
import com.solroro.thepalacemuseumdaily.common.utils.NotificationManagerCustom
import com.solroro.thepalacemuseumdaily.model.bean.Notification
import com.umeng.message.PushAgent
import com.umeng.message.entity.UMessage
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationTest : BackendTest() {
    /**
     * setup runs the detail activity through resume, so whatever it does on opening has already
     * happened when this returns.
     */
    private fun detail(intent: Intent) = Robolectric.buildActivity(NotificationDetailAction::class.java, intent).setup().get()

    /**
     * takeIf gives null until three notification rows are laid out, and awaitValue keeps waiting
     * until then.
     */
    private fun rows(rv: RecyclerView) =
        awaitValue { (0 until rv.childCount).map { rv.getChildAt(it) }.filter { rv.getChildViewHolder(it) is NotificationAdapter.ViewHolder }.takeIf { it.size == 3 } }

    @Test
    fun listShowsTheNotificationsAndOpensOne() {
        val list = Robolectric.buildActivity(NotificationAction::class.java).setup().get()
        val rows = rows(list.findViewById(R.id.layout_notification_list_irecyclerView))
        // The second row must open notification 302.
        rows[1].performClick()
        val opened = shadowOf(list).nextStartedActivity
        val notification = opened.getParcelableExtra<Notification>("notification")!!
        assertEquals("302", notification.id)
        val page = detail(opened).findViewById<View>(R.id.layout_notification_detail_container)
        // The container's first child must be a WebView that loaded the notification's url.
        assertTrue((page as android.view.ViewGroup).getChildAt(0) is WebView)
        assertEquals(notification.url, shadowOf(page.getChildAt(0) as WebView).lastLoadedUrl)
    }

    @Test
    fun aTapBeforeTheReloadedListIsLaidOutOpensNothing() {
        val list = Robolectric.buildActivity(NotificationAction::class.java).setup().get()
        val rv = list.findViewById<RecyclerView>(R.id.layout_notification_list_irecyclerView)
        val rows = rows(rv)
        // After notifyDataSetChanged, the rows' adapter positions are unknown until the next
        // layout, so a tap on an old row must start nothing.
        rv.adapter!!.notifyDataSetChanged()  // as a reload of the list does
        rows[1].performClick()
        assertNull(shadowOf(list).nextStartedActivity)
    }

    /** A card of a notification pushed to the handler that App registered, over top, once the stand-in has answered. */
    private fun card(top: android.app.Activity, id: String): Intent {
        // The message JSON is {"body": {"custom": id}}.
        PushAgent.getInstance(top).messageHandler.dealWithCustomMessage(top, UMessage(JSONObject().put("body", JSONObject().put("custom", id))))
        return awaitValue { shadowOf(top).nextStartedActivity?.takeIf { it.component?.className == NotificationDialogAction::class.java.name } }
    }

    @Test
    fun unreadCountFallsWhenTheNotificationIsRead() {
        val top = Robolectric.buildActivity(NotificationAction::class.java).setup().get()
        // A pushed 301 counts as unread until its detail screen opens.
        val card = card(top, "301")
        assertTrue(NotificationManagerCustom.get().hasUnreadNotification())
        detail(card)
        assertFalse(NotificationManagerCustom.get().hasUnreadNotification())
    }

    @Test
    fun aNewNotificationPopsItsCardThatOpensTheDetail() {
        val top = Robolectric.buildActivity(NotificationAction::class.java).setup().get()
        // The card activity is built from the intent the push produced.
        val dialog = Robolectric.buildActivity(NotificationDialogAction::class.java, card(top, "303")).setup().get()
        dialog.findViewById<View>(R.id.layout_notification_dialog_image).performClick()
        val opened = shadowOf(dialog).nextStartedActivity
        assertEquals("303", opened.getParcelableExtra<Notification>("notification")!!.id)
        // Tapping the card image must open the detail for 303 and finish the card.
        assertTrue(dialog.isFinishing)
        // Building the detail from the card's intent checks that it opens without throwing.
        detail(opened)
    }
}
