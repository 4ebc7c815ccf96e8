/*
 * Tests the day/night screen against the shared ThemeController. A tap on the night row sets the
 * DARK state. A newly built screen marks the row that matches the current state by showing
 * ic_select in that row's image. In AUTO, neither row is marked.
 */
package com.solroro.thepalacemuseumdaily.business.set

import android.view.View
import android.widget.ImageView
import com.solroro.thepalacemuseumdaily.R
import com.solroro.thepalacemuseumdaily.common.utils.ThemeController
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DayNightActivityTest {

    /**
     * The state lives in the one ThemeController.get() instance and outlasts the test, so every
     * test resets it to AUTO afterwards.
     */
    @After
    fun followTheSystemAgain() = ThemeController.get().changeToNextState(ThemeController.State.AUTO)

    /**
     * Checks which drawable resource the row's image was created from, using Robolectric's shadow
     * of the drawable.
     */
    private fun selected(activity: DayNightActivity, id: Int) =
        shadowOf(activity.findViewById<ImageView>(id).drawable).createdFromResId == R.drawable.ic_select

    @Test
    fun nightIsKept() {
        Robolectric.buildActivity(DayNightActivity::class.java).setup().get().findViewById<View>(R.id.llNight).performClick()
        assertEquals(ThemeController.State.DARK, ThemeController.get().state)
        // opened again, the screen shows night chosen
        val again = Robolectric.buildActivity(DayNightActivity::class.java).setup().get()
        assertEquals(listOf(false, true), listOf(selected(again, R.id.ivDay), selected(again, R.id.ivNight)))
    }

    @Test
    fun openingInFollowSystemModeKeepsIt() {
        ThemeController.get().changeToNextState(ThemeController.State.AUTO)
        val activity = Robolectric.buildActivity(DayNightActivity::class.java).setup().get()
        assertEquals(ThemeController.State.AUTO, ThemeController.get().state)
        // Following the system, neither day nor night shows the select mark.
        assertEquals(listOf(false, false), listOf(selected(activity, R.id.ivDay), selected(activity, R.id.ivNight)))
    }
}
