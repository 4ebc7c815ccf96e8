/*
 * Checks that text given to SDAdaptiveTextView before it is attached and laid out keeps its line
 * break. The view is added at 400 px wide, and the main looper is drained so that layout runs.
 */
package com.solroro.thepalacemuseumdaily.common.widget

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SDAdaptiveTextViewTest {
    @Test
    fun textSetBeforeLayoutKeepsItsLineBreaks() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = SDAdaptiveTextView(activity)
        view.setAdaptiveText("ab\ncd")
        // A fixed width of 400 with wrap-content height gives the view a width to fit the text
        // into.
        activity.setContentView(view, ViewGroup.LayoutParams(400, ViewGroup.LayoutParams.WRAP_CONTENT))
        // Runs the layout passes that were posted when the view was attached.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("ab\ncd", view.text.toString())
    }
}
