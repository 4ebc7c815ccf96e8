/*
 * Starts the extension viewers directly with the extras the panel gives them and checks each one:
 * ImageAction saving its image to Pictures, HorContentViewActivity closing the image viewer with
 * itself, and WebShow loading its URL. image writes a small file at the path App.getLocalImgPath
 * gives for a URL and returns its file Uri, so the viewer reads it where a download would have
 * left it.
 */
package com.solroro.thepalacemuseumdaily.business.extension

import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView
import com.solroro.thepalacemuseumdaily.App
import com.solroro.thepalacemuseumdaily.R
import com.solroro.thepalacemuseumdaily.business.home.HorContentViewActivity
import com.solroro.thepalacemuseumdaily.business.home.ToastView
import com.solroro.thepalacemuseumdaily.business.home.WebShow
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The viewers the extension panel opens, started with the extras the panel gives them. */
@RunWith(RobolectricTestRunner::class)
class ViewerTest {

    /** A downloaded extension image, where the panel's download puts it. */
    private fun image(): Uri {
        val file = File(App.getLocalImgPath("http://127.0.0.1/img/ext.png"))
        // The 64 bytes only need to be compared after the save, not decoded.
        file.writeBytes(ByteArray(64) { it.toByte() })
        return Uri.fromFile(file)
    }

    private fun viewer(uri: Uri, downloadable: Int): ImageAction {
        // is_horizontal_view is 1 in both tests; only isDownloadable varies.
        val intent = Intent(RuntimeEnvironment.getApplication(), ImageAction::class.java)
            .putExtra("uri", uri).putExtra("is_horizontal_view", 1).putExtra("isDownloadable", downloadable)
        return Robolectric.buildActivity(ImageAction::class.java, intent).setup().get()
    }

    @Test
    fun imageViewerSavesTheImageToPictures() {
        val uri = image()
        val viewer = viewer(uri, 1)
        viewer.findViewById<View>(R.id.view_extension_image_icon_download).performClick()

        val pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        // Exactly one file named IMG_* must appear, with the same bytes as the source.
        val saved = pictures.listFiles { f -> f.name.startsWith("IMG_") }!!
        assertEquals(1, saved.size)
        assertArrayEquals(File(uri.path!!).readBytes(), saved[0].readBytes())
        val content = viewer.findViewById<ViewGroup>(android.R.id.content)
        // The result message is a ToastView added to the content frame, found by type among its
        // children.
        val toast = (0 until content.childCount).map { content.getChildAt(it) }.first { it is ToastView }
        assertEquals("图片保存成功", toast.findViewById<TextView>(R.id.tvContent).text.toString())
    }

    @Test
    fun closingTheLandscapeViewClosesTheImageViewerToo() {
        val uri = image()
        val viewer = viewer(uri, 0)
        // With isDownloadable 0 the download button is GONE.
        assertEquals(View.GONE, viewer.findViewById<View>(R.id.view_extension_image_icon_download).visibility)
        val intent = Intent(viewer, HorContentViewActivity::class.java).putExtra("uri", uri).putExtra("click", false)
        // The landscape view is started with click false; closing it must finish both it and the
        // image viewer.
        val landscape = Robolectric.buildActivity(HorContentViewActivity::class.java, intent).setup().get()
        landscape.findViewById<View>(R.id.layout_image_close_iv).performClick()
        assertTrue(landscape.isFinishing)
        assertTrue(viewer.isFinishing)
    }

    @Test
    fun webPageLoadsTheLinkOfTheItem() {
        val url = "http://127.0.0.1/web/ext.html"
        val intent = Intent(RuntimeEnvironment.getApplication(), WebShow::class.java).putExtra("url", url)
        val page = Robolectric.buildActivity(WebShow::class.java, intent).setup().get()
        // The WebView is the first child of flRoot, and its last loaded URL must be the url extra
        // unchanged.
        val web = page.findViewById<FrameLayout>(R.id.flRoot).getChildAt(0) as WebView
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        page.findViewById<View>(R.id.layout_extension_close_iv).performClick()
        assertTrue(page.isFinishing)
    }
}
