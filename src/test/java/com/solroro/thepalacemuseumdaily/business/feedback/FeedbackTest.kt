/*
 * Tests the feedback form CreateFeedback against the test server, which records each submission in
 * server.feedback(). form opens the screen, picks the first type and fills the text. pick grants
 * storage, taps the add row, confirms the storage tip and feeds files to PictureSelector's result
 * listener as the gallery would. The tests cover a send with two uploaded images, a resend after a
 * failed upload, refusal of empty text, and preview and removal of an image.
 */
package com.solroro.thepalacemuseumdaily.business.feedback

import android.Manifest
import android.app.Application
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.utils.DoubleUtils
import com.solroro.thepalacemuseumdaily.BackendTest
import com.solroro.thepalacemuseumdaily.R
import com.solroro.thepalacemuseumdaily.await
import com.solroro.thepalacemuseumdaily.from20221129.SingleTipView
import com.telnotec.utils.cmhlibrary.CommonContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FeedbackTest : BackendTest() {
    /**
     * Popups are views added to the content frame; the last one of type T is the topmost, or null
     * if none is shown.
     */
    private inline fun <reified T : View> CreateFeedback.shown(): T? {
        val content = findViewById<ViewGroup>(android.R.id.content)
        return (0 until content.childCount).map { content.getChildAt(it) }.lastOrNull { it is T } as T?
    }

    /**
     * Waits until the image list has laid out a holder at that position, then returns its child
     * view with the given id.
     */
    private fun CreateFeedback.row(position: Int, id: Int): View {
        val rv = findViewById<RecyclerView>(R.id.rvImg)
        await { rv.findViewHolderForAdapterPosition(position) != null }
        return rv.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(id)
    }

    /** Opens the form, picks the first type and writes text. */
    private fun form(text: String): CreateFeedback {
        val form = Robolectric.buildActivity(CreateFeedback::class.java).setup().get()
        form.findViewById<View>(R.id.tvSelect).performClick()
        val types = form.findViewById<RecyclerView>(R.id.rvText)
        await { types.childCount > 0 }
        types.getChildAt(0).performClick()
        form.findViewById<TextView>(R.id.etContent).text = text
        return form
    }

    /** Taps the add button, agrees to the storage tip, and the gallery answers with these files. */
    private fun CreateFeedback.pick(vararg files: File) {
        for (app in listOf(RuntimeEnvironment.getApplication(), CommonContext.applicationContext as Application)) {
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        // PictureSelector ignores an open within 600 ms of the last one on its clock, which Robolectric restarts with each test.
        DoubleUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, Long.MIN_VALUE / 2)
        // The add button is in the last entry of mImgList, after any picked images.
        row(mImgList.size - 1, R.id.rivImg).performClick()
        // The storage tip may not appear; the safe calls then skip the confirm.
        shown<SingleTipView>()?.getConfirm()?.performClick()
        // Each LocalMedia carries only its realPath, which is all the form is given.
        val picked = files.map { LocalMedia.create().apply { realPath = it.path } }
        // The result goes through the selector's shared config, so it reaches the form that opened
        // the picker just now.
        SelectorProviders.getInstance().selectorConfig.onResultCallListener.onResult(ArrayList(picked))
    }

    /**
     * 2048 bytes in a temp file; the upload only needs a non-empty file.
     */
    private fun image(name: String) = File.createTempFile("shot-$name", ".png").apply { writeBytes(ByteArray(2048) { it.toByte() }) }

    @Test
    fun sendsTypeTextAndTwoImages() {
        val form = form("页面加载很慢")
        form.pick(image("a"), image("b"))
        assertEquals("已选择2张截图", form.findViewById<TextView>(R.id.tvCount).text.toString())
        form.findViewById<View>(R.id.tvConfirm).performClick()
        // Waits until the server holds a record and the success tip is shown.
        await { server.feedback().isNotEmpty() && form.shown<SingleTipView>() != null }
        val tip = form.shown<SingleTipView>()!!
        assertEquals("提交成功 感谢您的反馈", tip.findViewById<TextView>(R.id.tvTip).text.toString() + " " + tip.findViewById<TextView>(R.id.tvContent).text)
        val sent = server.feedback().last()
        // Type 1 is the first type, the one form picked; the images arrive as one comma-separated
        // string of URLs under /upload/.
        assertEquals("1", sent["type"])
        assertEquals("页面加载很慢", sent["content"])
        val images = (sent["images"] as String).split(",")
        assertEquals(2, images.size)
        assertTrue(images.all { it.startsWith(server.base() + "/upload/") })
    }

    @Test
    fun aFailedUploadLetsTheFormBeSentAgain() {
        // The count before lets the last check see only this test's send.
        val before = server.feedback().size
        val form = form("上传失败")
        form.pick(image("d"))
        // The finally restores the base even if the wait throws, so later steps and tests reach
        // the server again.
        System.setProperty("api.base", "http://127.0.0.1:1")  // nothing listens there: the upload fails
        try {
            form.findViewById<View>(R.id.tvConfirm).performClick()
            // The loading view turning GONE ends the failed attempt; the second confirm must then
            // reach the server with the same form.
            await { form.findViewById<View>(R.id.flLoading).visibility == View.GONE }
        } finally {
            System.setProperty("api.base", server.base())
        }
        form.findViewById<View>(R.id.tvConfirm).performClick()
        await { server.feedback().size > before }
    }

    @Test
    fun emptyTextIsRefused() {
        val before = server.feedback().size
        val form = form("")
        form.findViewById<View>(R.id.tvConfirm).performClick()
        // Empty text is refused with a toast in the app's own layout before any request, so
        // loading stays hidden and the server count is unchanged.
        assertEquals("请输入反馈描述", ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.layout_toast_content).text.toString())
        assertEquals(View.GONE, form.findViewById<View>(R.id.flLoading).visibility)
        assertEquals(before, server.feedback().size)
    }

    @Test
    fun anImageIsPreviewedAndRemoved() {
        val form = form("截图")
        form.pick(image("c"))
        form.row(0, R.id.rivImg).performClick()
        assertNotNull(form.shown<ImagePreView>()!!.findViewById<View>(R.id.pvPre))
        form.shown<ImagePreView>()!!.findViewById<View>(R.id.ivClose).performClick()
        assertNull(form.shown<ImagePreView>())
        form.row(0, R.id.ivDel).performClick()
        // After the delete only the add entry, of type 0, remains, and the count reads zero.
        assertEquals(listOf(0), form.mImgList.map { it.type })
        assertEquals("已选择0张截图", form.findViewById<TextView>(R.id.tvCount).text.toString())
    }
}
