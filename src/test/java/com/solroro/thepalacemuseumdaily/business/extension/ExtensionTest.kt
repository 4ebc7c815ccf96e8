/*
 * Tests the extension panel of a day against the test server. panel fetches the day's contents and
 * its extension data with two Api.CONTENT requests, waits for both answers, binds them into an
 * ExtensionView added to a BaseUmengAction, and waits for the first item's icon. Each test clicks
 * that item's image and checks what was started: ImageAction with a downloaded file,
 * ExtensionVideoAction playing one, or WebShow with a page on the server. The days 14, 8 and 9
 * back are the ones whose first item has the kind each test needs.
 */
package com.solroro.thepalacemuseumdaily.business.extension

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.solroro.thepalacemuseumdaily.BackendTest
import com.solroro.thepalacemuseumdaily.R
import com.solroro.thepalacemuseumdaily.await
import com.solroro.thepalacemuseumdaily.base.BaseUmengAction
import com.solroro.thepalacemuseumdaily.business.extension.view.ExtensionView
import com.solroro.thepalacemuseumdaily.business.home.WebShow
import com.solroro.thepalacemuseumdaily.common.api.Api
import com.solroro.thepalacemuseumdaily.model.bean.ExtensionDetail
import com.solroro.thepalacemuseumdaily.model.response.ExtensionResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.LocalDate

/** The extension panel of a day: each item opens its viewer once its file is downloaded. */
@RunWith(RobolectricTestRunner::class)
class ExtensionTest : BackendTest() {
    /** The panel of the day `daysAgo` before today, bound as the detail view binds it; returns its first item's image. */
    private fun panel(activity: BaseUmengAction, daysAgo: Long): View {
        // LocalDate.toString gives yyyy-MM-dd, used as both ends of the contents range and as the
        // extension date.
        val date = LocalDate.now().minusDays(daysAgo).toString()
        var detail: ExtensionDetail? = null
        var data: ExtensionResponse? = null
        val detailParams = Api.CONTENT.buildParams()
        detailParams.addBodyParameter("m", "get_contents")
        detailParams.addBodyParameter("from", date)
        detailParams.addBodyParameter("to", date)
        // The callbacks only store the answers; await below runs the looper until both have
        // arrived.
        Api.CONTENT.send(detailParams, ExtensionDetail::class.java) { detail = it }
        val dataParams = Api.CONTENT.buildParams()
        dataParams.addBodyParameter("m", "get_content_extension")
        dataParams.addBodyParameter("date", date)
        Api.CONTENT.send(dataParams, ExtensionResponse::class.java) { data = it }
        await { detail != null && data != null }

        // The panel is put in the activity's content frame before binding, as the detail view
        // shows it.
        val panel = ExtensionView(activity)
        activity.findViewById<FrameLayout>(android.R.id.content).addView(panel)
        panel.bindData(activity, data, detail)
        // Only the first item of the container is used, so the day's item order decides which
        // viewer each test gets.
        val item = panel.findViewById<ViewGroup>(R.id.layout_extension_container).getChildAt(0)
        // The icon turning visible marks the item's file as downloaded; only then does a click
        // open a viewer.
        await { item.findViewById<View>(R.id.view_extension_image_icon).visibility == View.VISIBLE }
        return item.findViewById(R.id.view_extension_image_iv)
    }

    @Test
    fun imageItemOpensTheViewerOnTheDownloadedFile() {
        val activity = Robolectric.buildActivity(BaseUmengAction::class.java).setup().get()
        panel(activity, 14).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(ImageAction::class.java.name, intent.component!!.className)
        // The uri extra must be a file Uri whose path holds a non-empty file, and isDownloadable
        // must be 1.
        val file = File(intent.getParcelableExtra<android.net.Uri>("uri")!!.path!!)
        assertTrue(file.length() > 0)
        assertEquals(1, intent.getIntExtra("isDownloadable", 0))
    }

    @Test
    fun videoItemPlaysTheDownloadedFile() {
        val activity = Robolectric.buildActivity(BaseUmengAction::class.java).setup().get()
        panel(activity, 8).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        val player = Robolectric.buildActivity(ExtensionVideoAction::class.java, intent).setup().get()
        val video = player.findViewById<android.widget.VideoView>(R.id.layout_extension_video_view)
        // The VideoView must have been given the file Uri of the path extra, and that file must be
        // non-empty.
        assertEquals(android.net.Uri.fromFile(File(intent.getStringExtra("path")!!)).toString(), shadowOf(video).videoURIString)
        assertTrue(File(intent.getStringExtra("path")!!).length() > 0)
    }

    @Test
    fun webItemOpensItsPage() {
        val activity = Robolectric.buildActivity(BaseUmengAction::class.java).setup().get()
        panel(activity, 9).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(WebShow::class.java.name, intent.component!!.className)
        // The url extra must point under /web/ on the same server the app was given.
        assertTrue(intent.getStringExtra("url")!!.startsWith(server.base() + "/web/"))
    }
}
