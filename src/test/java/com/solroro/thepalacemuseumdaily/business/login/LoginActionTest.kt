/*
 * Logs in with account and password on the login screen, then checks that the user screen is
 * started and shows the account. It also checks that confirming logout clears App.user and returns
 * to login. The login answer arrives asynchronously, so the test alternates real sleeps with
 * main-looper idling until App.user is set, for at most 10 seconds. button() walks a view tree to
 * find the confirm button in the latest dialog by its text.
 */
package com.solroro.thepalacemuseumdaily.business.login

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.solroro.thepalacemuseumdaily.App
import com.solroro.thepalacemuseumdaily.BackendTest
import com.solroro.thepalacemuseumdaily.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LoginActionTest : BackendTest() {
    /**
     * A getter, so each use fetches the shadow of the current main looper.
     */
    private val looper get() = shadowOf(Looper.getMainLooper())

    private fun button(root: View, text: String): View? = when {
        root is Button && root.text == text -> root
        // Depth-first, with children in order; the first match wins, and null means no Button in
        // the subtree has that text.
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { button(root.getChildAt(it), text) }
        else -> null
    }

    @Test
    fun accountLoginReachesTheUserScreenAndLogOutReturns() {
        // Clears any user left over, so the loop below waits for this login.
        App.user = null
        val login = Robolectric.buildActivity(LoginAction::class.java).setup().get()
        login.findViewById<EditText>(R.id.layout_login_account).setText("gugong")
        login.findViewById<EditText>(R.id.layout_login_pwd).setText("gugong123")
        login.findViewById<View>(R.id.layout_login_login).performClick()
        // Real sleeps give the answer time to arrive, and idleFor runs what it posts to the main
        // looper; fail ends the test after 10 seconds.
        val end = System.currentTimeMillis() + 10_000
        while (App.user == null) {
            if (System.currentTimeMillis() > end) fail("no answer")
            Thread.sleep(10)
            looper.idleFor(Duration.ofMillis(10))
        }
        // A further second of looper time, so a start of UserAction posted after the user is set
        // has happened.
        looper.idleFor(Duration.ofMillis(1000))
        assertEquals(UserAction::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)

        // UserAction is built separately because nextStartedActivity only records the intent.
        val user = Robolectric.buildActivity(UserAction::class.java).setup().get()
        assertEquals("gugong", user.findViewById<TextView>(R.id.layout_user_account).text.toString())
        user.findViewById<View>(R.id.layout_user_exit).performClick()
        // Taps the latest dialog's button labelled with R.string.zhuxiao; the !! fails if the
        // dialog has none.
        button(ShadowDialog.getLatestDialog().window!!.decorView, user.getString(R.string.zhuxiao))!!.performClick()
        assertNull(App.user)
        assertEquals(LoginAction::class.java.name, shadowOf(user).nextStartedActivity.component!!.className)
    }
}
