/*
 * Opens the home activity, waits for its days, taps the menu button and checks the menu overlay.
 * The notification icon becomes visible, the all button starts SearchAction, and back removes the
 * overlay. menu() searches the content view for the overlay each time, so it returns null once the
 * overlay is gone.
 */
package com.solroro.thepalacemuseumdaily.business.home

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.solroro.thepalacemuseumdaily.App
import com.solroro.thepalacemuseumdaily.BackendTest
import com.solroro.thepalacemuseumdaily.R
import com.solroro.thepalacemuseumdaily.await
import com.solroro.thepalacemuseumdaily.business.search.SearchAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The menu overlay of the home screen: the bell shows when the backend has notifications, search opens. */
@RunWith(RobolectricTestRunner::class)
class MenuTest : BackendTest() {
    private fun menu(home: HomeAction): SetMenuView? {
        val content = home.findViewById<ViewGroup>(android.R.id.content)
        // lastOrNull gives the newest SetMenuView child; the cast to SetMenuView? keeps a missing
        // overlay as null.
        return (0 until content.childCount).map { content.getChildAt(it) }.lastOrNull { it is SetMenuView } as SetMenuView?
    }

    @Test
    fun menuShowsTheBellAndOpensSearch() {
        val home = Robolectric.buildActivity(HomeAction::class.java).setup().get()
        // The menu is opened only after App.mData holds days, so the home screen has loaded.
        await { App.mData?.isNotEmpty() == true }
        home.findViewById<View>(R.id.fragment_main_menu_btn).performClick()
        val bell = menu(home)!!.findViewById<ImageView>(R.id.layout_menu_notification)
        await { bell.visibility == View.VISIBLE }  // the stand-in has notifications

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))  // taps count once the icons are in
        menu(home)!!.findViewById<View>(R.id.layout_menu_all).performClick()
        assertEquals(SearchAction::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)

        // Back while the overlay is open must close it; a second of looper time lets the closing
        // finish before menu() is checked for null.
        home.onBackPressed()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertNull(menu(home))
    }
}
