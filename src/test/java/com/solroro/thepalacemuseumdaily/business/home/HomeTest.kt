/*
 * Runs the home activity against the backend at server.base() and covers the days' pager, retrying
 * after a failed first load, and the update prompt. Each test starts with an empty main_data
 * table, so days must come from the backend rather than storage. The activity built by start() is
 * kept in a field so the @After step can destroy it and drain the looper. pageShown joins the
 * current page's content_date with the title text, and swipe replays a horizontal drag as touch
 * events, then steps the pager's scroller by hand.
 */
package com.solroro.thepalacemuseumdaily.business.home

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.solroro.thepalacemuseumdaily.App
import com.solroro.thepalacemuseumdaily.BackendTest
import com.solroro.thepalacemuseumdaily.R
import com.solroro.thepalacemuseumdaily.await
import com.solroro.thepalacemuseumdaily.awaitValue
import com.solroro.thepalacemuseumdaily.business.home.adapter.ViewPagerAdapter
import com.solroro.thepalacemuseumdaily.common.db.DatabaseHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration
import java.time.LocalDate

/** The home screen against the backend stand-in: the days' pager, and the update prompt. */
@RunWith(RobolectricTestRunner::class)
class HomeTest : BackendTest() {
    /**
     * Null until start() runs; closeHome uses safe calls, so it does nothing when no activity was
     * built.
     */
    private var home: org.robolectric.android.controller.ActivityController<HomeAction>? = null

    @Before
    fun noStoredDays() {
        // Deletes every row of main_data, so the home screen has no stored days to show.
        DatabaseHelper.getInstance().writableDatabase.delete("main_data", null, null)
    }

    @After
    fun closeHome() {
        home?.pause()?.stop()?.destroy()
        // Runs the work that destroy posted before the next test begins.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun start(): HomeAction {
        home = Robolectric.buildActivity(HomeAction::class.java).setup()
        return home!!.get()
    }

    /**
     * Returns "date title", so a page whose data and title text disagree fails the comparison.
     */
    private fun pageShown(home: HomeAction): String {
        val pager = home.findViewById<ViewPager>(R.id.fragment_main_pager)
        val page = (pager.adapter as ViewPagerAdapter).currentFragment
        return page.data!!.content_date + " " + home.findViewById<TextView>(R.id.fragment_main_title).text
    }

    /**
     * Drags at half the pager's height in 10 equal moves, 10 ms apart, with the up event at 110
     * ms. Example: from 0.2 to 0.8 of the width moves 0.06 of the width per step, a rightward drag
     * that the test below expects to show the day before.
     */
    private fun swipe(pager: ViewPager, fromX: Float, toX: Float) {
        val start = SystemClock.uptimeMillis()
        val y = pager.height / 2f
        pager.rootView.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, fromX, y, 0))
        for (i in 1..10) {
            val x = fromX + (toX - fromX) * i / 10
            pager.rootView.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 10L, MotionEvent.ACTION_MOVE, x, y, 0))
        }
        pager.rootView.dispatchTouchEvent(MotionEvent.obtain(start, start + 110, MotionEvent.ACTION_UP, toX, y, 0))
        // the settling scroll ends on the frames after it (no frames are drawn here)
        repeat(3) {
            // Each 500 ms idle is followed by computeScroll, three times, giving the scroller time
            // to reach its end.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            pager.computeScroll()
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun showsTodayAndSwipesToTheDayBefore() {
        val home = start()
        await { home.findViewById<android.view.View>(R.id.fragment_main_loading).visibility == android.view.View.GONE }
        // first() throws unless App.mData holds a day dated today, so the backend must serve
        // today.
        val today = App.mData!!.first { it.content_date == LocalDate.now().toString() }
        assertEquals(today.content_date + " " + today.title, pageShown(home))

        val pager = home.findViewById<ViewPager>(R.id.fragment_main_pager)
        swipe(pager, pager.width * 0.2f, pager.width * 0.8f)
        val yesterday = App.mData!!.first { it.content_date == LocalDate.now().minusDays(1).toString() }
        assertEquals(yesterday.content_date + " " + yesterday.title, pageShown(home))
    }

    @Test
    fun aFailedLoadIsRetriedFromTheLoadingPage() {
        // Binding port 0 takes a free port, and closing it leaves nothing listening there, so
        // connections to it fail.
        val closed = java.net.ServerSocket(0).use { it.localPort }
        // The property points at the closed port only while the activity starts; finally restores
        // server.base() even if the wait fails, so the retry and later tests reach the backend.
        System.setProperty("api.base", "http://127.0.0.1:$closed")
        val home = try {
            val home = start()
            // Waits for the failed-load button to show its check-the-network text.
            await { home.findViewById<TextView>(R.id.fragment_loading_failed_btn).text == "请检查网络连接" }
            home
        } finally {
            System.setProperty("api.base", server.base())
        }
        // The tap comes after api.base is restored, so the retried load can reach the backend.
        home.findViewById<TextView>(R.id.fragment_loading_failed_btn).performClick()
        await { home.findViewById<android.view.View>(R.id.fragment_main_loading).visibility == android.view.View.GONE }
        val today = App.mData!!.first { it.content_date == LocalDate.now().toString() }
        assertEquals(today.content_date + " " + today.title, pageShown(home))
    }

    @Test
    fun offersTheNewerVersionTheBackendAnnouncesAndInstallsIt() {
        val home = start()
        // installed: versionCode 1, "1.0"; the stand-in announces 3.5.0 (code 350)
        await { ShadowAlertDialog.getLatestAlertDialog() != null }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // The dialog title must name the version the backend announces.
        assertEquals("发现新版本 3.5.0", shadowOf(dialog).title.toString())
        assertEquals(true, dialog.isShowing)

        // Accepting asks for a permission with request code 9090. The shadow only records the
        // request, so the grant is delivered by calling onRequestPermissionsResult directly.
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        val asked = shadowOf(home).lastRequestedPermission
        assertEquals(9090, asked.requestCode)
        home.onRequestPermissionsResult(9090, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        // Skips started intents other than ACTION_VIEW; the install intent must carry a content
        // Uri and the package-archive MIME type.
        val installer = awaitValue { shadowOf(home).nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW } }
        assertEquals("content", installer.data!!.scheme)
        assertEquals("application/vnd.android.package-archive", installer.type)
    }
}
