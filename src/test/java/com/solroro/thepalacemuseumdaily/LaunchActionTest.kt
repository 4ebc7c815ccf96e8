package com.solroro.thepalacemuseumdaily

import android.os.Looper
import android.widget.TextView
import com.solroro.thepalacemuseumdaily.by20251020.RuntimeSecurityMonitor
import com.solroro.thepalacemuseumdaily.by20251020.SoInjectProtector
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The launcher runs the app's security checks first; an unsigned build under Robolectric fails them,
 * so the launcher shows the refusal and opens nothing (the exit it schedules is never reached here).
 */
@RunWith(RobolectricTestRunner::class)
class LaunchActionTest {

    @After
    fun stopMonitors() {
        RuntimeSecurityMonitor.stopMonitoring()
        SoInjectProtector.stopMonitoring()
    }

    @Test
    fun launcherShowsItsScreenAndRefusesAnUnsignedBuild() {
        val activity = Robolectric.buildActivity(LaunchAction::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(activity.getString(R.string.app_name),
            activity.findViewById<TextView>(R.id.layout_launch_name).text.toString())
        assertEquals("安全检测失败，应用即将退出", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
