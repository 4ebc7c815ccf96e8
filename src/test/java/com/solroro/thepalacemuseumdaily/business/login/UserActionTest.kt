/*
 * Checks a round trip of the local notes for a signed-in user. Two notes are saved through
 * EditDataDal and uploaded by the sync button, then deleted from the edit_data table and fetched
 * back by a second sync. The authorization button is tapped and the looper drained before the
 * first sync. Each sync gets two seconds of main-looper time, and the notes must come back in the
 * same order with their date, content and expression unchanged.
 */
package com.solroro.thepalacemuseumdaily.business.login

import android.os.Looper
import android.view.View
import com.solroro.thepalacemuseumdaily.App
import com.solroro.thepalacemuseumdaily.R
import com.solroro.thepalacemuseumdaily.common.db.DatabaseHelper
import com.solroro.thepalacemuseumdaily.common.db.EditDataDal
import com.solroro.thepalacemuseumdaily.model.bean.EditData
import com.solroro.thepalacemuseumdaily.model.bean.User
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class UserActionTest {

    @After
    fun signedOut() {
        // Resets the shared App.user, so later tests start signed out.
        App.user = null
    }

    @Test
    fun syncUploadsTheNotesAndFetchesThemBack() {
        // Sets a signed-in user with login_type 1 directly, without a login request.
        App.user = User().apply { display_name = "gugong"; login_type = 1 }
        DatabaseHelper.getInstance().writableDatabase.delete("edit_data", null, null) // notes other tests left
        val dal = EditDataDal()
        dal.saveEditData(EditData().apply { date = "2024-01-02"; expression = 1; content = "初雪"; modify_time = "1704153600000" })
        dal.saveEditData(EditData().apply { date = "2024-03-04"; expression = 3; content = "花开<p>"; modify_time = "1709510400000" })
        // Closes this dal before the activity, and later a new EditDataDal, use the table.
        dal.close()

        val user = Robolectric.buildActivity(UserAction::class.java).setup().get()
        val looper = shadowOf(Looper.getMainLooper())
        user.findViewById<View>(R.id.layout_user_auth).performClick() // Evernote authorization
        looper.idle()
        user.findViewById<View>(R.id.layout_user_sync).performClick()
        // Two seconds of looper time for the upload to finish before the local rows are deleted.
        looper.idleFor(Duration.ofSeconds(2))

        // a device without the notes: the next sync fetches them from Evernote
        DatabaseHelper.getInstance().writableDatabase.delete("edit_data", null, null)
        user.findViewById<View>(R.id.layout_user_sync).performClick()
        looper.idleFor(Duration.ofSeconds(2))

        // A fresh EditDataDal reads the rows that the second sync wrote.
        val back = EditDataDal().editDataList
        assertEquals(listOf("2024-01-02", "2024-03-04"), back.map { it.date })
        assertEquals(listOf("初雪", "花开<p>"), back.map { it.content })  // markup in a note is kept as text
        assertEquals(listOf(1, 3), back.map { it.expression })
        // The progress indicator must be hidden again once the sync has ended.
        assertEquals(View.GONE, user.findViewById<View>(R.id.layout_progress_circle).visibility)
    }
}
