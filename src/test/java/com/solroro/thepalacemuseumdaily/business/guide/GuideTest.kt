/*
 * Drives the first-run guide activity and checks two things: opening it records the app's version
 * code under "guide_version", and the start button on the last page starts the home activity. The
 * main looper is advanced by hand with idleFor after each step, so work posted by the activity and
 * its pager runs before anything is read. The second test destroys the activity before idling, so
 * a start that is still pending from the click is checked after the activity is gone.
 */
package com.solroro.thepalacemuseumdaily.business.guide

import android.os.Looper
import androidx.viewpager.widget.ViewPager
import com.evlalor.common.manager.SharePreferenceManager
import com.solroro.thepalacemuseumdaily.R
import com.solroro.thepalacemuseumdaily.business.guide.v3.GuideActionV3
import com.solroro.thepalacemuseumdaily.business.home.HomeAction
import com.vector.update_app.utils.AppUpdateUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The first-run guide (opened by the launcher while "guide_version" differs from the app's version code). */
@RunWith(RobolectricTestRunner::class)
class GuideTest {

    @Test
    fun guideLeadsFromItsFirstPageToTheHomeScreenAndIsShownOnce() {
        val app = AppUpdateUtils.getVersionCode(org.robolectric.RuntimeEnvironment.getApplication())
        // Precondition: the stored value must not already equal the version code, or the assertion
        // after opening would pass without the guide storing anything; 0 is the default when
        // nothing is stored.
        assertNotEquals(app, SharePreferenceManager.get("guide_version", 0))
        val guide = Robolectric.buildActivity(GuideActionV3::class.java).setup().get()
        val pager = guide.findViewById<ViewPager>(R.id.layout_guide_pager)
        // One second of main-looper time lets work posted while the activity opens run before the
        // page and the stored value are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(0, pager.currentItem)
        // the launcher's rule now opens the home screen on the next start
        assertEquals(app, SharePreferenceManager.get("guide_version", 0))

        // Pages are zero-based, so stepping one at a time through 1 to 4, with an idle after each,
        // reaches the fifth page, which holds the start button.
        for (page in 1..4) {
            pager.currentItem = page
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }
        guide.findViewById<android.view.View>(R.id.fragment_guide5_start).performClick()
        // nextStartedActivity returns the last intent the shadow recorded; the non-null assertion
        // fails the test if nothing was started.
        assertEquals(HomeAction::class.java.name, shadowOf(guide).nextStartedActivity.component!!.className)
        assertEquals(true, guide.isFinishing)
    }

    @Test
    fun startTappedDuringTheLastPagesFadeClosesTheGuide() {
        val controller = Robolectric.buildActivity(GuideActionV3::class.java).setup()
        val guide = controller.get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        guide.findViewById<ViewPager>(R.id.layout_guide_pager).currentItem = 4
        guide.findViewById<android.view.View>(R.id.fragment_guide5_start).performClick()
        // Pause, stop and destroy run before the looper idles, so the home activity can only be
        // started by work the click left pending.
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))  // the fade ends after the page is gone
        assertEquals(HomeAction::class.java.name, shadowOf(guide).nextStartedActivity.component!!.className)
    }
}
