/*
 * Starts PushMessageActivity with a pushed message's JSON under the "body" extra and checks that
 * tvMsg shows the message text.
 */
package com.solroro.thepalacemuseumdaily.business.push

import android.content.Intent
import android.widget.TextView
import com.solroro.thepalacemuseumdaily.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PushMessageTest {
    @Test
    fun showsThePushedMessage() {
        // A tapped push opens the screen with the message's JSON as "body" (UmengNotifyClick).
        val push = Intent().putExtra("body", """{"body":{"title":"上新","text":"山水长卷已上线"}}""")
        val activity = Robolectric.buildActivity(PushMessageActivity::class.java, push).setup().get()
        // contains, so tvMsg may also show other parts of the message, such as its title.
        assertTrue(activity.findViewById<TextView>(R.id.tvMsg).text.contains("山水长卷已上线"))
    }
}
