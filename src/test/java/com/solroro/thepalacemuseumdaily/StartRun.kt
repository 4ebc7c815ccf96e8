/*
 * Drives the app end to end under Robolectric against a local BackendServer, whose base URL
 * reaches the app through the api.base system property, from the guide through home, a pushed
 * notification, the menu, settings, About, a day's detail, its share card and editor, to the
 * launcher. Each screen is built from the Intent the previous one started, read through
 * shadowOf(...).nextStartedActivity, so the steps must run in this order. The main looper is
 * advanced by idleFor or by await, which also lets real time pass for network threads. show prints
 * each screen's visible texts and writes a PNG of it.
 */
package com.solroro.thepalacemuseumdaily

import android.app.Activity
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.solroro.thepalacemuseumdaily.business.guide.v3.GuideActionV3
import com.solroro.thepalacemuseumdaily.business.edit.EditAction
import com.solroro.thepalacemuseumdaily.business.home.HomeAction
import com.solroro.thepalacemuseumdaily.business.notification.NotificationDetailAction
import com.solroro.thepalacemuseumdaily.business.notification.NotificationDialogAction
import com.solroro.thepalacemuseumdaily.common.utils.NotificationManagerCustom
import com.solroro.thepalacemuseumdaily.business.share.ShareAction
import com.solroro.thepalacemuseumdaily.wxapi.WXEntryActivity
import com.solroro.thepalacemuseumdaily.by20251020.RuntimeSecurityMonitor
import com.solroro.thepalacemuseumdaily.by20251020.SoInjectProtector
import com.umeng.message.PushAgent
import com.umeng.message.entity.UMessage
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import server.BackendServer
import java.io.File
import java.time.Duration

/**
 * The start run (README), with the backend stand-in: the first-run guide page by page to the home screen, a pushed
 * notification's card, its menu, the settings and About, a day's detail and its share card (a note, save, WeChat), then
 * the launcher, whose security check an unsigned build fails (it comes last: the exit it schedules ends the run).
 * Prints the visible texts of each screen and saves a screenshot under target/.
 * Run: mvn -B test -Dtest=StartRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartRun {

    @Test
    fun start() {
        // Port 0 lets the server take any free port, and its base() is set as api.base before any
        // activity is built, so the app's requests reach it.
        val server = BackendServer.start(0)
        System.setProperty("api.base", server.base())
        try {
            // setup() runs create, start and resume; the one-second idle runs posted guide work
            // before the first snapshot.
            val guide = Robolectric.buildActivity(GuideActionV3::class.java).setup().get()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            show("guide", guide)
            val pager = guide.findViewById<androidx.viewpager.widget.ViewPager>(R.id.layout_guide_pager)
            // Moves the pager to indexes 1 through 4, idling after each change, before the start
            // button is clicked.
            for (page in 1..4) {
                pager.currentItem = page
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            }
            guide.findViewById<View>(R.id.fragment_guide5_start).performClick()
            // nextStartedActivity pops the Intent the click started and is null if nothing was
            // started, which is why the print uses safe calls.
            val next = shadowOf(guide).nextStartedActivity
            println("guide leads to: " + next?.component?.className)

            // HomeAction is built from that same Intent, so it gets the guide's extras; await
            // polls until the loading view is GONE or 5 s pass.
            val home = Robolectric.buildActivity(HomeAction::class.java, next).setup().get()
            await { home.findViewById<View>(R.id.fragment_main_loading).visibility == View.GONE }
            show("home", home)
            // a notification pushed to the handler that App registered: the bell turns unread and its card pops
            PushAgent.getInstance(home).messageHandler.dealWithCustomMessage(home, UMessage(JSONObject().put("body", JSONObject().put("custom", "301"))))
            // The card is started later from the push handler, so the loop keeps popping
            // nextStartedActivity until it yields an Intent or the 5 s limit passes.
            var cardIntent: android.content.Intent? = null
            await { cardIntent = shadowOf(home).nextStartedActivity; cardIntent != null }
            println("bell unread: " + NotificationManagerCustom.get().hasUnreadNotification())
            val card = Robolectric.buildActivity(NotificationDialogAction::class.java, cardIntent).setup().get()
            // A condition that never holds makes await run its full 5 seconds, so the card's loads
            // get that much real and looper time before the snapshot.
            await { false }
            show("notification", card)
            // The image click starts the detail screen; the print after building it shows whether
            // the unread flag is still set.
            card.findViewById<View>(R.id.layout_notification_dialog_image).performClick()
            Robolectric.buildActivity(NotificationDetailAction::class.java, shadowOf(card).nextStartedActivity).setup()
            println("bell unread after reading: " + NotificationManagerCustom.get().hasUnreadNotification())
            // the menu, its setting entry, and About from the settings
            home.findViewById<View>(R.id.fragment_main_menu_btn).performClick()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            show("menu", home)
            home.findViewById<View>(R.id.layout_menu_setting_txt).performClick()
            val settings = Robolectric.buildActivity(
                com.solroro.thepalacemuseumdaily.business.set.SetActivity::class.java,
                shadowOf(home).nextStartedActivity).setup().get()
            show("settings", settings)
            Thread.sleep(510)  // the shared 500 ms tap guard
            settings.findViewById<View>(R.id.flAboutUs).performClick()
            val about = Robolectric.buildActivity(
                com.solroro.thepalacemuseumdaily.business.about.AboutAction::class.java,
                shadowOf(settings).nextStartedActivity).setup().get()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            show("about", about)
            home.onBackPressed()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            // a tap on the day's page opens its detail view
            home.showContent(App.mData!!.first { it.content_date == java.time.LocalDate.now().toString() })
            await { false }
            show("detail", home)
            // its share button asks for storage, then opens the day's card
            home.findViewById<View>(R.id.fragment_inner_top_right_btn).performClick()
            // The share click requests storage; replaying the answer with an all-zero IntArray
            // reports every permission as granted, because PERMISSION_GRANTED is 0.
            val asked = shadowOf(home).lastRequestedPermission
            home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))
            // The controller is kept so the share screen can be paused and resumed around the
            // editor's result below.
            val shareScreen = Robolectric.buildActivity(ShareAction::class.java, shadowOf(home).nextStartedActivity).setup()
            val share = shareScreen.get()
            await { App.contentShareData != null }
            show("share", share)
            // a note with a mood, written in the editor
            share.findViewById<View>(R.id.layout_share_notes).performClick()
            val editIntent = shadowOf(share).nextStartedActivity
            val edit = Robolectric.buildActivity(EditAction::class.java, editIntent).setup().get()
            show("edit", edit)
            edit.findViewById<TextView>(R.id.layout_edit_edit).text = "雨后天青"
            edit.findViewById<View>(R.id.item_expression_box_xi).performClick()
            edit.findViewById<View>(R.id.layout_edit_arrow).performClick()
            // The result is delivered between pause and resume, the order a real return from
            // another activity takes; the data Intent is null, so only the result code carries
            // over.
            shareScreen.pause()
            shadowOf(share).receiveResult(editIntent, shadowOf(edit).resultCode, null)
            shareScreen.resume()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            show("share-note", share)
            // save to the album, then share to a WeChat friend
            share.findViewById<View>(R.id.layout_share_save).performClick()
            // Polls until the save message is among the share screen's visible texts; the print
            // below reports whether it came within 5 s.
            await { texts(share.window.decorView).contains("图片保存成功") }
            println("save: " + texts(share.window.decorView).contains("图片保存成功"))
            // Two seconds of looper time let the save message and its timers run out.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            // Drops Intents queued so far, so the poll after the WeChat click sees only what that
            // click started.
            shadowOf(share).clearNextStartedActivities()
            share.findViewById<View>(R.id.layout_share_weixin).performClick()
            // The WeChat button opens a popup; once it shows, the first child of its menu list is
            // clicked.
            await { shadowOf(share.application).latestPopupWindow?.isShowing == true }
            (shadowOf(share.application).latestPopupWindow.contentView as ViewGroup)
                .findViewById<ViewGroup>(com.evlalor.common.R.id.layout_bottom_popup_menu_list).getChildAt(0).performClick()
            var answer: android.content.Intent? = null
            await { answer = shadowOf(share).nextStartedActivity; answer != null }
            // WXEntryActivity is built from the Intent the share sent, and the latest toast's
            // texts are printed as its outcome, or null if no toast came.
            Robolectric.buildActivity(WXEntryActivity::class.java, answer).setup()
            println("WeChat: " + ShadowToast.getLatestToast()?.view?.let { texts(it) })
            share.onBackPressed()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            // last: its refusal schedules the exit 2 s later, so no clock runs after it
            val launch = Robolectric.buildActivity(LaunchAction::class.java).setup().get()
            // idle() runs only tasks already due, unlike idleFor, so the looper clock stays short
            // of the delayed exit.
            shadowOf(Looper.getMainLooper()).idle()
            show("launcher", launch)
            println("toast: " + ShadowToast.getTextOfLatestToast())
            // Both monitors are stopped so they do not keep running after the test.
            RuntimeSecurityMonitor.stopMonitoring()
            SoInjectProtector.stopMonitoring()

        } finally {
            // Runs even when a step throws, so the server never outlives the test; api.base stays
            // set.
            server.stop()
        }
    }

    /** Lets the app's network threads answer: real time passes while the main looper runs. */
    private fun await(done: () -> Boolean) {
        // Polls for up to 5 s of wall time: each round sleeps 20 ms for background threads, then
        // advances the main looper by 20 ms to run what they posted. It returns quietly on
        // timeout, so a caller that needs the condition must check it again.
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
    }

    /**
     * Prints the texts, then draws the decor view into a bitmap of at least 1 by 1, since
     * createBitmap rejects a zero size before layout, and saves it as target/start-name.png,
     * creating target if needed.
     */
    private fun show(name: String, activity: Activity) {
        val root = activity.window.decorView
        println("== $name (${activity.javaClass.simpleName}) shows:")
        texts(root).forEach { println("  $it") }
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(android.graphics.Canvas(bitmap))
        val out = File("target/start-$name.png")
        out.parentFile.mkdirs()
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  screenshot: ${out.absolutePath}")
    }

    /**
     * Depth-first and in child order: a view that is not VISIBLE hides its whole subtree, a
     * TextView gives its text unless blank, and any other leaf gives nothing.
     */
    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOfNotNull(v.text?.toString()?.takeIf { it.isNotBlank() })
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
