package com.solroro.thepalacemuseumdaily.business.share

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.solroro.thepalacemuseumdaily.App
import com.solroro.thepalacemuseumdaily.R
import com.solroro.thepalacemuseumdaily.model.bean.MainData
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.fail
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.BackendServer
import java.time.Duration

/** The share card of a day, opened as the detail view opens it. */
@RunWith(RobolectricTestRunner::class)
class ShareActionTest {
    companion object {
        private lateinit var server: BackendServer

        @BeforeClass @JvmStatic
        fun startServer() {
            server = BackendServer.start(0)
            System.setProperty("api.base", server.base())
        }

        @AfterClass @JvmStatic
        fun stopServer() {
            System.clearProperty("api.base")
            server.stop()
        }
    }

    @Test
    fun cardShowsTheDaysTitleAndDate() {
        val day = MainData().apply {
            id = "1001"
            content_date = "2021-05-20"
            content_name = "青花缠枝莲纹瓶"
            content_year = "明 永乐"
            sub_title = "五月二十日・星期四"
            content_image = server.base() + "/img/content-1001.png"
            thumb_image = server.base() + "/img/thumb-1001.png"
        }
        val intent = Intent(RuntimeEnvironment.getApplication(), ShareAction::class.java)
            .putExtra("main_data", day).putExtra("shareUrl", "")
        val share = Robolectric.buildActivity(ShareAction::class.java, intent).setup().get()
        val end = System.currentTimeMillis() + 10_000
        while (App.contentShareData == null) {
            if (System.currentTimeMillis() > end) fail("no share id from the backend")
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        }

        assertEquals("青花缠枝莲纹瓶", share.findViewById<TextView>(R.id.layout_share_image_title_tv).text.toString())
        assertEquals("05", share.findViewById<TextView>(R.id.layout_share_image_month).text.toString())
        assertEquals("20", share.findViewById<TextView>(R.id.layout_share_image_day).text.toString())
        assertEquals("五月二十日", share.findViewById<TextView>(R.id.layout_share_image_date).text.toString())
        assertEquals("星期四", share.findViewById<TextView>(R.id.layout_share_image_week).text.toString())
        assertNotNull(App.contentShareData!!.shareId)
    }
}
