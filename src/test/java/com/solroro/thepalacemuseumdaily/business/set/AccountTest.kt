/*
 * Drives the account screen through a WeChat login and a logout, with the helpers and server of
 * BackendTest. The `login` helper gets a callback counted in `runs`. The test checks four things:
 * the callback runs once after the WeChat code comes back, logout empties the stored token and
 * finishes the activity, a later `login` call shows the login view again, and that call has not
 * run the callback by the time it returns.
 */
package com.solroro.thepalacemuseumdaily.business.set

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.solroro.thepalacemuseumdaily.BackendTest
import com.solroro.thepalacemuseumdaily.Constant
import com.solroro.thepalacemuseumdaily.R
import com.solroro.thepalacemuseumdaily.await
import com.solroro.thepalacemuseumdaily.from20221129.SingleTipView
import com.solroro.thepalacemuseumdaily.from20221129.findPreference
import com.solroro.thepalacemuseumdaily.login
import com.solroro.thepalacemuseumdaily.wxapi.WXEntryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AccountTest : BackendTest() {
    /**
     * Returns the last-added child of the activity's content frame whose type is T, or null if
     * there is none. The reified T lets `is T` be checked at run time, so one helper finds both
     * LoginView and SingleTipView.
     */
    private inline fun <reified T : View> shown(activity: AccountActivity): T? {
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        return (0 until content.childCount).map { content.getChildAt(it) }.lastOrNull { it is T } as T?
    }

    @Test
    fun logOutAsksForTheLoginAgain() {
        val activity = Robolectric.buildActivity(AccountActivity::class.java).setup().get()
        var runs = 0
        login(activity) { runs++ }
        shown<LoginView>(activity)!!.findViewById<View>(R.id.ivWx).performClick()
        // Drains the main looper so the work posted by the click has run before the started intent
        // is read on the next line.
        shadowOf(Looper.getMainLooper()).idle()
        // WeChat answers through the app's entry activity, whose code LoginView exchanges for a token.
        Robolectric.buildActivity(WXEntryActivity::class.java, shadowOf(activity).nextStartedActivity).create()
        // Polls until the login callback has run exactly once.
        await { runs == 1 }
        assertEquals("WXLOGIN", findPreference(Constant.LOGINTYPE, ""))
        // The login view is removed from the content frame only after the login succeeds.
        await { shown<LoginView>(activity) == null }

        activity.findViewById<View>(R.id.flLogout).performClick()
        shown<SingleTipView>(activity)!!.getConfirm().performClick()
        // With the default "x", a missing key would fail this check, so the token must be stored
        // as an empty string.
        assertEquals("", findPreference(Constant.TOKEN, "x"))
        assertTrue(activity.isFinishing)

        // The app is now logged out, so this call must show the login view instead of running the
        // callback, and `runs` stays at 1.
        login(activity) { runs++ }
        assertNotNull(shown<LoginView>(activity))
        assertEquals(1, runs)
    }
}
