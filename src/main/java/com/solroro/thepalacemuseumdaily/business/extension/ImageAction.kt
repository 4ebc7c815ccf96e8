/*
 * Shows one image full-screen in a zoomable SubsamplingScaleImageView, taking the image uri and
 * two int flags from the launching intent. When isDownloadable is 1, the download icon copies the
 * file at the uri's path into the public Pictures directory, asks the gallery to rescan it and
 * shows a toast. When is_horizontal_view is 1, an orientation listener opens
 * HorContentViewActivity with the same uri once the device is turned sideways. The listener is
 * disabled in onPause and onDestroy and re-enabled in onRestart, and a ToEvent tagged
 * FINISH_IMAGEACTION_PAGE closes the screen.
 */
package com.solroro.thepalacemuseumdaily.business.extension

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.OrientationEventListener
import android.widget.ImageView
import android.widget.RelativeLayout
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.solroro.thepalacemuseumdaily.App
import com.solroro.thepalacemuseumdaily.R
import com.solroro.thepalacemuseumdaily.base.BaseUmengAction
import com.solroro.thepalacemuseumdaily.business.home.HorContentViewActivity
import com.solroro.thepalacemuseumdaily.business.home.ToastView
import com.solroro.thepalacemuseumdaily.from20221129.gone
import com.solroro.thepalacemuseumdaily.from20221129.refreshGallery
import com.solroro.thepalacemuseumdaily.from20221129.show
import com.solroro.thepalacemuseumdaily.model.bean.ToEvent
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity

class ImageAction : BaseUmengAction() {

    var imageView: ImageView? = null
    private var uri: Uri? = null
    /**
     * Read from the intent extra of the same name; only the value 1 enables the orientation
     * listener and the switch to the horizontal page.
     */
    var is_horizontal_view = 0
    private var mOrientationEventListener: OrientationEventListener? = null
    /**
     * Latch so a sideways device opens the horizontal page once; it is cleared only when a reading
     * falls in the upright or upside-down range, so staying sideways does not relaunch the page.
     */
    var horizontal = false
    private var isDownloadable = 0  // 是否可以下载图片

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.layout_image)
        imageView = findViewById(R.id.imageClose)
        imageView?.setOnClickListener {
            App.playSound(App.mBackSound)
            finish()
        }
        val ivBig: SubsamplingScaleImageView =
            findViewById(R.id.ivBig) as SubsamplingScaleImageView
        uri = intent.getParcelableExtra("uri")
        is_horizontal_view = intent.getIntExtra("is_horizontal_view", 0)
        isDownloadable = intent.getIntExtra("isDownloadable",0)
        val ivDownload = findViewById<ImageView>(R.id.view_extension_image_icon_download)
        if (isDownloadable == 1) {
            ivDownload.show()
            ivDownload.onClick {
                // Without a uri the click does nothing. The uri's path is used directly as a file
                // path, so if it names no existing local file, srcFile.exists() is false and no
                // toast appears at all.
                val imageUri = uri?:return@onClick
                // 获取原文件路径
                val srcPath = imageUri.path
                // 创建源文件对象
                val srcFile = File(srcPath)
                // 如果源文件存在，则复制文件
                if (srcFile.exists()) {
                    // On an IOException a failure toast is shown; the success toast appears only after the
                    // copy and gallery refresh both finish.
                    try {
                        // 获取系统的图片目录路径
                        val pictureDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                        // 如果 pictureDir 不存在，则创建它
                        if (!pictureDir.exists()) {
                            pictureDir.mkdirs()
                        }
                        // The millisecond timestamp gives each save its own name of the form
                        // IMG_<millis>.jpg; the .jpg suffix is fixed whatever the source format
                        // is.
                        val destFileName = "IMG_" + System.currentTimeMillis() + ".jpg"
                        // 创建目标文件对象
                        val destFile = File(pictureDir, destFileName)
                        // 复制文件
                        copyFile(srcFile, destFile)
                        // 通知相册更新
                        val destPath = destFile.absolutePath
                        refreshGallery(destPath)
                        ToastView(this@ImageAction).addSelf2View().setContent("图片保存成功")
                    } catch (e: IOException) {
                        ToastView(this@ImageAction).addSelf2View().setContent("图片保存失败")

                    }
                }
            }
        } else {
            ivDownload.gone()
        }
        ivBig.setImage(ImageSource.uri(uri!!))

        super.onCreate(savedInstanceState)

        //判断设备旋转方向
        mOrientationEventListener = object : OrientationEventListener(this) {
            override fun onOrientationChanged(orientation: Int) {
                //方向传感对调用监听中传递进来的角度，0~360度，我们的目的只是为了区分横竖屏感觉，并不需要具体的旋转角度
                if (orientation >= 0 && orientation < 15 || orientation >= 300) {//设备为正
                    horizontal = false
                } else if (orientation >= 60 && orientation < 150) { //设备为右横
                   if (is_horizontal_view == 1) {
                       if (!horizontal) {
                           horizontal = true
                           toHorPage()
                       }
                   }

                } else if (orientation >= 120 && orientation < 210) { //设备为反
                    horizontal = false
                } else if (orientation >= 240 && orientation < 330) {//设备为左横
                   if (is_horizontal_view == 1) {
                       if (!horizontal) {
                           horizontal = true
                           toHorPage()
                       }
                   }
                }
            }
        }
        // The listener object is always built, but it is enabled only when the horizontal view is
        // allowed.
        if (is_horizontal_view == 1) {
            mOrientationEventListener!!.enable()
        }
    }

    override fun onNotchCreate(activity: Activity) {
        super.onNotchCreate(activity)
        // Pushes the close button below the status bar by setting its top margin to
        // App.statusBarHeight; the cast needs the button's parent to be a RelativeLayout.
        val layoutParams = imageView!!.layoutParams as RelativeLayout.LayoutParams
        layoutParams.topMargin = App.statusBarHeight
        imageView!!.layoutParams = layoutParams
    }

    /**
     * Passes the current uri, with click set to false, to the horizontal page and replaces the
     * default transition with a fade.
     */
    internal fun toHorPage() {
        startActivity<HorContentViewActivity>(
            "uri" to uri!!,
            "click" to false
        )
        overridePendingTransition(
            android.R.anim.fade_in,
            android.R.anim.fade_out
        )
    }

    override fun onPause() {
        super.onPause()
        // Stops sensor callbacks while the screen is hidden, so a rotation cannot launch the
        // horizontal page from the background.
        mOrientationEventListener?.disable()
    }

    /**
     * Re-enabling happens here rather than in onResume, so the first start relies on the enable in
     * onCreate, while returning from HorContentViewActivity restarts listening. horizontal stays
     * true until an upright reading arrives, so coming back while still sideways does not relaunch
     * at once.
     */
    override fun onRestart() {
        super.onRestart()
        if (is_horizontal_view == 1) {
            mOrientationEventListener?.enable()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mOrientationEventListener?.disable()
    }

    /**
     * 接收关闭本页面的事件
     */
    @Subscribe
    fun event(toEvent: ToEvent) {
        // Events with any other tag are ignored.
        when (toEvent.tag) {
            ToEvent.FINISH_IMAGEACTION_PAGE -> {
                finish()
            }
        }
    }


    /**
     * 复制文件
     * @param src 源文件
     * @param dst 目标文件
     */
    @Throws(IOException::class)
    private fun copyFile(src: File, dst: File) {
        // Streams the file in 8192-byte chunks, writing only bytesRead bytes each pass so the last
        // partial chunk is not padded. Errors while reading or writing reach the caller, while
        // errors on close are swallowed so that both streams get a close attempt. An existing dst
        // is overwritten.
        var `in`: FileInputStream? = null
        var out: FileOutputStream? = null
        try {
            `in` = FileInputStream(src)
            out = FileOutputStream(dst)
            val buffer = ByteArray(8192)
            var bytesRead: Int
            while (`in`.read(buffer).also {
                    bytesRead = it
                } != -1) {
                out.write(buffer, 0, bytesRead)
            }
        } finally {
            try {
                `in`?.close()
            } catch (e: IOException) {
            }
            try {
                out?.close()
            } catch (e: IOException) {
            }
        }
    }

}
