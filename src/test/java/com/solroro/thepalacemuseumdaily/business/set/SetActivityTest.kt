/*
 * Tests the settings screen's rows. Three of them start the day/night, account and agreement
 * activities. The clean row shows a loading view, deletes the files in the app's cache directory
 * and then hides the loading view. The account row is tested with a stored token, because the
 * comment at the put says that is when the row opens the account page.
 */
package com.solroro.thepalacemuseumdaily.business.set

import android.os.Looper
import android.view.View
import com.solroro.thepalacemuseumdaily.Constant
import com.solroro.thepalacemuseumdaily.R
import com.solroro.thepalacemuseumdaily.business.login.UserProtocolAction
import com.solroro.thepalacemuseumdaily.from20221129.putPreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SetActivityTest {
    /**
     * Read each time it is used, so it always gives the shadow of the current main looper.
     */
    private val looper get() = shadowOf(Looper.getMainLooper())

    private fun open() = Robolectric.buildActivity(SetActivity::class.java).setup().get()

    @Test
    fun rowsOpenDayNightAccountAndAgreement() {
        putPreference(Constant.TOKEN, "token") // logged in: the account row opens the account page
        val set = open()
        fun opened(id: Int): String? {
            Thread.sleep(510) // past the 500 ms guard the rows share
            set.findViewById<View>(id).performClick()
            // Reads and consumes the intent the click started. The null-safe chain gives null when
            // nothing started, so the assertion fails with a mismatch and not with an exception.
            return shadowOf(set).nextStartedActivity?.component?.className
        }
        assertEquals(DayNightActivity::class.java.name, opened(R.id.flDayNight))
        assertEquals(AccountActivity::class.java.name, opened(R.id.flAccount))
        assertEquals(UserProtocolAction::class.java.name, opened(R.id.flAgreement))
    }

    @Test
    fun cleanEmptiesTheCache() {
        // A file written before the screen opens gives the clean action something to delete.
        val cached = File(RuntimeEnvironment.getApplication().cacheDir, "old.jpg").apply { writeText("x") }
        val set = open()
        set.findViewById<View>(R.id.flClean).performClick()
        // Right after the tap the loading view shows; the deletion has not been checked yet.
        assertEquals(View.VISIBLE, set.findViewById<View>(R.id.flCleanLoading).visibility)
        // Advances the main looper's clock by 2.4 s so the delayed work of the clean action runs
        // before the file and the loading view are checked.
        looper.idleFor(Duration.ofMillis(2400))
        assertFalse(cached.exists())
        assertEquals(View.GONE, set.findViewById<View>(R.id.flCleanLoading).visibility)
    }
}
