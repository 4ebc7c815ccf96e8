/*
 * Tests the day detail fragment, InnerFragment, hosted in a bare BaseUmengAction against the
 * backend at server.base(). day() fetches the day list through Api.CONTENT and saves the chosen
 * day's image to its contentImageFilePath. open() then attaches the fragment and binds that day,
 * and shown() finds the most recently added overlay of a given type in the content view. The
 * collect test logs in and sets a like through raw HTTP calls, stores the token and login type
 * with put, and checks the backend's like state with isLike after each tap.
 */
package com.solroro.thepalacemuseumdaily.business.home

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.solroro.thepalacemuseumdaily.BackendTest
import com.solroro.thepalacemuseumdaily.Constant
import com.solroro.thepalacemuseumdaily.R
import com.solroro.thepalacemuseumdaily.await
import com.solroro.thepalacemuseumdaily.base.BaseUmengAction
import com.solroro.thepalacemuseumdaily.business.home.fragment.InnerFragment
import com.solroro.thepalacemuseumdaily.business.set.LoginView
import com.solroro.thepalacemuseumdaily.common.api.Api
import com.solroro.thepalacemuseumdaily.from20221129.put
import com.solroro.thepalacemuseumdaily.model.bean.MainData
import com.solroro.thepalacemuseumdaily.model.response.MainDataResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/** The detail view of a day (InnerFragment): its name, year and image; collecting it. */
@RunWith(RobolectricTestRunner::class)
class DetailTest : BackendTest() {
    /** The n-th day the backend serves, with its image where the day's page downloads it. */
    private fun day(n: Int = 0): MainData {
        // Set by the send callback; await polls until it is non-null, so the list is only indexed
        // after the request has answered.
        var days: MainDataResponse? = null
        val params = Api.CONTENT.buildParams()
        params.addBodyParameter("m", "get_contents")
        Api.CONTENT.send(params, MainDataResponse::class.java) { days = it }
        await { days != null }
        // Throws if the backend serves fewer than n + 1 days.
        val day = days!![n]
        // Streams the image from content_image into the file at contentImageFilePath, so it exists
        // on disk before the fragment is bound.
        URL(day.content_image).openStream().use { input -> File(day.contentImageFilePath).outputStream().use { input.copyTo(it) } }
        return day
    }

    private fun open(day: MainData): Pair<BaseUmengAction, InnerFragment> {
        val activity = Robolectric.buildActivity(BaseUmengAction::class.java).setup().get()
        val fragment = InnerFragment()
        // commitNow attaches the fragment synchronously, so its views exist before bindData fills
        // them.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        fragment.bindData(day)
        return activity to fragment
    }

    /**
     * reified lets the `is T` check work at run time; lastOrNull gives the newest child of that
     * type, or null if none is shown.
     */
    private inline fun <reified T : View> shown(activity: BaseUmengAction): T? {
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        return (0 until content.childCount).map { content.getChildAt(it) }.lastOrNull { it is T } as T?
    }

    /**
     * Returns the raw JSON body of the backend's like state for this token's user, so callers can
     * check its data field as a substring.
     */
    private fun isLike(id: String, token: String): String {
        val c = URL(server.base() + "/api/isLike?contentId=" + id).openConnection() as HttpURLConnection
        c.setRequestProperty("Authorization", "Bearer $token")
        return c.inputStream.bufferedReader().readText()
    }

    @Test
    fun showsTheNameYearAndImageOfTheDay() {
        val day = day()
        val (activity, fragment) = open(day)
        // Polls isLoadFinished so the texts are read only after the fragment has finished loading.
        await { fragment.isLoadFinished }
        // The name is expected wrapped in 【】 brackets, and the year as served.
        assertEquals("【" + day.content_name + "】", activity.findViewById<TextView>(R.id.fragment_inner_name).text.toString())
        assertEquals(day.content_year, activity.findViewById<TextView>(R.id.fragment_inner_year).text.toString())
    }

    @Test
    fun rotateOpensTheLandscapeViewOfTheImage() {
        // Uses the second served day; the rotate button must be visible before it is tapped.
        val day = day(1)
        val (activity, _) = open(day)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.iv_rotate_screen).visibility)
        activity.findViewById<View>(R.id.iv_rotate_screen).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(HorContentViewActivity::class.java.name, intent.component!!.className)
        // The landscape activity must receive the day's contentUri under the "uri" extra.
        assertEquals(day.contentUri, intent.getParcelableExtra("uri"))
    }

    @Test
    fun collectAndUncollectWhenLoggedIn() {
        val login = URL(server.base() + "/api/login/wx?grant_type=mobile&mobile=MRGG_WX@detail").openConnection() as HttpURLConnection
        login.requestMethod = "POST"
        // Extracts access_token with a regex over word characters; the !! fails the test if the
        // response has none.
        val token = Regex("\"access_token\":\"(\\w+)\"").find(login.inputStream.bufferedReader().readText())!!.groupValues[1]
        // A stored token and login type make the app count as logged in when collect is tapped.
        put(token, Constant.TOKEN)
        put("WXLOGIN", Constant.LOGINTYPE)
        val day = day()
        // Liked before: the view reads that state when it opens.
        val like = URL(server.base() + "/api/like?contentId=" + day.id).openConnection() as HttpURLConnection
        like.requestMethod = "POST"
        like.setRequestProperty("Authorization", "Bearer $token")
        like.inputStream.close()
        val (activity, _) = open(day)
        await { day.collected == 1 }
        val collect = activity.findViewById<View>(R.id.fragment_inner_collect)

        // The first tap on a liked day removes it: the local flag drops to 0 and the backend
        // answers 0.
        collect.performClick()
        await { day.collected == 0 }
        assertTrue(isLike(day.id, token).contains("\"data\":0"))

        // The second tap collects the day again: a ToastView with the added-to-favourites text
        // appears and the backend answers 1.
        collect.performClick()
        await { shown<ToastView>(activity) != null }
        assertEquals("已加入收藏夹", shown<ToastView>(activity)!!.findViewById<TextView>(R.id.tvContent).text.toString())
        assertTrue(isLike(day.id, token).contains("\"data\":1"))
    }

    @Test
    fun collectAsksForTheLoginFirst() {
        // An empty token and login type leave the app logged out, so the collect tap must show a
        // LoginView.
        put("", Constant.TOKEN)
        put("", Constant.LOGINTYPE)
        val (activity, _) = open(day())
        activity.findViewById<View>(R.id.fragment_inner_collect).performClick()
        assertNotNull(shown<LoginView>(activity))
    }
}
