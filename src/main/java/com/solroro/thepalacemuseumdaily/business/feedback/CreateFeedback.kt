/*
 * Runs a feedback form where the user picks a feedback type from a drop-down list, writes up to
 * 200 characters of text and attaches up to three images. mImgList drives the image strip: images
 * come first and a placeholder item that opens the picker comes last. On confirm, uploadImg
 * validates the form, then uploads each local image in turn through repeated calls to itself. When
 * none are left, submit posts the form with the uploaded paths joined into one field. A success
 * dialog then closes the screen.
 */
package com.solroro.thepalacemuseumdaily.business.feedback

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.github.dfqin.grantor.PermissionListener
import com.github.dfqin.grantor.PermissionsUtil
import com.gmtcmpark.tcm.app.view.GridViewSpaceItemDecoration
import com.solroro.thepalacemuseumdaily.App
import com.solroro.thepalacemuseumdaily.Constant
import com.solroro.thepalacemuseumdaily.R
import com.solroro.thepalacemuseumdaily.base.BaseUmengAction
import com.solroro.thepalacemuseumdaily.common.constant.loadingAnim
import com.solroro.thepalacemuseumdaily.common.utils.TypefaceUtil
import com.solroro.thepalacemuseumdaily.common.widget.MSToast
import com.solroro.thepalacemuseumdaily.from20221129.DropSelectList
import com.solroro.thepalacemuseumdaily.from20221129.FeedbackBean
import com.solroro.thepalacemuseumdaily.from20221129.FeedbackTextView
import com.solroro.thepalacemuseumdaily.from20221129.GlideEngine
import com.solroro.thepalacemuseumdaily.from20221129.ImgAdapter
import com.solroro.thepalacemuseumdaily.from20221129.ImgBean
import com.solroro.thepalacemuseumdaily.from20221129.SingleTipView
import com.solroro.thepalacemuseumdaily.from20221129.ViewClickListener
import com.solroro.thepalacemuseumdaily.from20221129.dip2px
import com.solroro.thepalacemuseumdaily.from20221129.findPreference
import com.solroro.thepalacemuseumdaily.from20221129.gone
import com.solroro.thepalacemuseumdaily.from20221129.initRV
import com.solroro.thepalacemuseumdaily.from20221129.okgo.CallBack
import com.solroro.thepalacemuseumdaily.from20221129.okgo.Post
import com.solroro.thepalacemuseumdaily.from20221129.p
import com.solroro.thepalacemuseumdaily.from20221129.put
import com.solroro.thepalacemuseumdaily.from20221129.show
import com.solroro.thepalacemuseumdaily.from20221129.td
import com.solroro.thepalacemuseumdaily.from20221129.vClick
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.engine.CompressFileEngine
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.lzy.okgo.model.Progress
import com.telnotec.utils.cmhlibrary.CommonContext
import com.telnotec.utils.cmhlibrary.hideKeyboard
import com.telnotec.utils.cmhlibrary.simple.afterTextChanged
import java.io.File
import top.zibin.luban.Luban
import top.zibin.luban.OnNewCompressListener

class CreateFeedback : BaseUmengAction() {

    /**
     * Set by onNotchCreate and read once in onCreate, so the notch spacer only appears if
     * onNotchCreate ran before that check.
     */
    private var isNotchCreate: Boolean = false
    private var mDropSelectList: DropSelectList? = null
    private var mPreView: ImagePreView? = null
    private var mSingleTipView: SingleTipView? = null
    private val typeface = TypefaceUtil.TYPEFACE_FZ
    /**
     * Zero means no type is chosen yet; a drop-down pick stores its index plus one.
     */
    private var mType = 0
    /**
     * Item types: 0 is the picker placeholder, 1 is a local image not yet uploaded, 2 is uploaded
     * with uploadUrl set. Images sit in front of the placeholder, and the placeholder is dropped
     * once three images are held.
     */
    val mImgList: MutableList<ImgBean> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_feedback)
        mPreView = ImagePreView(this)
        if (isNotchCreate) {
            findViewById<ImageView>(R.id.imNotch).apply {
                visibility = View.VISIBLE
                mPreView?.setOption()
                val params = layoutParams as LinearLayout.LayoutParams
                // Sizes the spacer to the status bar height so the content below starts under the
                // notch area.
                params.height = App.statusBarHeight
                layoutParams = params
            }
        }

        // Shown only after a successful submit; both of its buttons close the screen.
        mSingleTipView = SingleTipView(this).apply {
            getConfirm()?.vClick {
                finish()
            }
            getClose()?.vClick {
                finish()
            }
        }

        val dropSelectList = DropSelectList(this).apply {
            setData(Constant.dropText.toMutableList())
            setViewClick(object : ViewClickListener {
                override fun click(v: View, position: Int) {
                    this@CreateFeedback.findViewById<FeedbackTextView>(R.id.tvSelect).setText(Constant.dropText[position])
                    // Storing position + 1 keeps 0 free for "not chosen", so the first entry is
                    // sent as type "1".
                    mType = position + 1
                    removeSelf()
                }
            })
        }
        mDropSelectList = dropSelectList

        val location = IntArray(2)
        // Deferred with post so the view has been laid out; its width and window position are then
        // real. The list is anchored at the view's left edge and just below its bottom.
        findViewById<FeedbackTextView>(R.id.tvSelect).post {
            findViewById<FeedbackTextView>(R.id.tvSelect).getLocationInWindow(location)
            dropSelectList.setViewLocationInfo(
                findViewById<FeedbackTextView>(R.id.tvSelect).width,
                location[0].toFloat(),
                location[1] + findViewById<FeedbackTextView>(R.id.tvSelect).height.toFloat()
            )
        }

        findViewById<EditText>(R.id.etContent).setTypeface(typeface)
        findViewById<ImageView>(R.id.ivClose).vClick {
            finish()
        }
        findViewById<FeedbackTextView>(R.id.tvConfirm).vClick {
             uploadImg()
        }
        findViewById<FeedbackTextView>(R.id.tvSelect).vClick {
            mDropSelectList?.addSelf2View()
            hideKeyboard(findViewById<EditText>(R.id.etContent))
            findViewById<EditText>(R.id.etContent).clearFocus()
        }
        // Gives the loading overlay an empty click handler, so taps on it during an upload or
        // submit do nothing.
        findViewById<FrameLayout>(R.id.flLoading).vClick{}
        findViewById<FrameLayout>(R.id.flRoot).vClick {
            hideKeyboard(findViewById<EditText>(R.id.etContent))
        }

        findViewById<EditText>(R.id.etContent).afterTextChanged {
            // Cuts text past 200 characters and moves the caret to the end. The setText call fires
            // this listener again, but the length is then exactly 200, so it does not loop.
            if (it.length > 200) {
                findViewById<EditText>(R.id.etContent).setText(it.take(200))
                findViewById<EditText>(R.id.etContent).setSelection(findViewById<EditText>(R.id.etContent).text.length)
            }
        }

        // Placeholder item that opens the image picker
        ImgBean().apply {
            // Type 0 marks the one item that opens the picker instead of a preview.
            type = 0
            url = "def"
            mImgList.add(this)
        }

        findViewById<RecyclerView>(R.id.rvImg).apply {
            initRV(this, RecyclerView.HORIZONTAL)
            addItemDecoration(GridViewSpaceItemDecoration(
                3,
                dip2px(6f), false
            ))
        }

        val adapter = ImgAdapter(this)
        findViewById<RecyclerView>(R.id.rvImg).adapter = adapter
        adapter.update(mImgList)
        adapter.setViewClick(object : ViewClickListener{
            override fun click(v: View, position: Int) {
                findViewById<EditText>(R.id.etContent).clearFocus()
                when (v.id) {
                    R.id.rivImg -> {
                        hideKeyboard(findViewById<EditText>(R.id.etContent))
                        // A tap on the placeholder opens the picker; a tap on an image opens the
                        // full-size preview of its path.
                        if (mImgList[position].type == 0){
                            // The "tipShow" flag is saved when the storage notice is confirmed, so
                            // the notice appears only until the user first accepts it.
                            if (findPreference("tipShow", false)) {
                               selectImg()
                            } else {
                                SingleTipView(this@CreateFeedback).apply {
                                    setTip("提示")
                                    setContent("上传截图需要使用存储空间权限")
                                    getConfirm("确定").vClick { 
                                        put(true, "tipShow")
                                        this.removeSelf()
                                        selectImg()
                                    }
                                    getClose().vClick {
                                        this.removeSelf()
                                    }
                                    addSelf2View()
                                }
                            }
                        } else {
                            mPreView?.addSelf2View()
                            mPreView?.setPath(mImgList[position].url)
                        }
                    }
                    R.id.ivDel -> {
                        hideKeyboard(findViewById<EditText>(R.id.etContent))
                        mImgList.removeAt(position)
                        // If the list was full (three images, no placeholder), removing one leaves
                        // an image last, so the placeholder is added back. Otherwise the
                        // placeholder is already last.
                        if (mImgList.last().type == 1){
                            mImgList.add(ImgBean().apply {
                                type = 0
                                url = "def"
                            })
                        }
                        // Counts every non-placeholder item, whether uploaded or not.
                        findViewById<FeedbackTextView>(R.id.tvCount).setText("已选择${mImgList.filter { it.type != 0 }.count()}张截图")
                        adapter.update(mImgList)
                        (findViewById<RecyclerView>(R.id.rvImg).adapter as ImgAdapter).showPb(
                            false
                        )
                    }
                }
            }

        })

    }

    override fun onNotchCreate(activity: Activity) {
        super.onNotchCreate(activity)
        // Only records the flag; onCreate acts on it.
        isNotchCreate = true
    }

    // Uploads the local images (type 1) one at a time, then submits the feedback
    private fun uploadImg() {

        HashMap<String, String>().apply {
            // Returns early without showing the loading overlay when no type is chosen or the text
            // is empty. These checks repeat on each recursive call, and the map is rebuilt each
            // time.
            if (mType == 0) {
                MSToast.getInstance().show("请选择反馈类型")
                return
            } else {
                put("type", mType.toString())
            }

            val etContent = findViewById<EditText>(R.id.etContent).text.toString()
            if (etContent.isEmpty()) {
                MSToast.getInstance().show("请输入反馈描述")
                return
            } else {
                put("content", etContent)
            }
            put("osVersion", "Android ${Build.VERSION.RELEASE}")
            put("appVersion", "3.4.260728")
            // The overlay stays up through the whole upload chain and is hidden only on a failure
            // or when submit finishes.
            findViewById<FrameLayout>(R.id.flLoading).show()
            findViewById<EditText>(R.id.etContent).clearFocus()
            findViewById<ImageView>(R.id.ivLoading).loadingAnim()
            (findViewById<RecyclerView>(R.id.rvImg).adapter as ImgAdapter).showPb(true)

            // Uploads only the first type 1 image. On success it is marked type 2 and uploadImg
            // runs again, so the images go up in list order one request at a time. With two local
            // images there are two uploads and then one submit.
            if (mImgList.any { it.type == 1 }){
                Post.post(Post.noLoginUpload, File(mImgList.first{it.type == 1}.url), object :
                    CallBack<FeedbackBean>() {
                    override fun success(data: FeedbackBean?) {
                        data?.let {
                            // Setting uploadUrl before changing the type matters: after the
                            // change, first{type == 1} would find the next image instead.
                            mImgList.first{it.type ==1}.uploadUrl = data.path
                            mImgList.first{it.type ==1}.type = 2
                            uploadImg()
                        }
                    }

                    override fun fail(error: String) {
                        // Images already uploaded stay type 2, so a later confirm only uploads the
                        // ones that are left.
                        td(error)
                        findViewById<FrameLayout>(R.id.flLoading).gone()
                    }

                    override fun uploadProgress(progress: Progress?) {
                        progress?.let {
                            // Writes the byte progress onto the image being uploaded, which is
                            // still the first type 1 item, and redraws the list so its progress
                            // bar moves.
                            mImgList.first{it.type ==1}.current = progress.currentSize
                            mImgList.first{it.type ==1}.total = progress.totalSize
                            (findViewById<RecyclerView>(R.id.rvImg).adapter as ImgAdapter).update(
                                mImgList
                            )
                        }
                    }

                })
            } else {
                // Reached once no type 1 images remain, including when none were attached.
                submit(this)
            }
        }
    }

    private fun submit(hashMap: HashMap<String, String>) {
        // Example: two uploaded images with paths a and b give images = "a,b". With none, the key
        // is left out.
        if (mImgList.any { it.type == 2 }) {
            hashMap.put("images", mImgList.filter { it.type == 2 }.map {
                it.uploadUrl
            }.joinToString(",") { it })
        }
        Post.post(Post.createFeedback, hashMap, object : CallBack<String>() {
            override fun success(data: String?) {
                // Shows the success dialog; its buttons finish the activity.
                mSingleTipView?.addSelf2View()
                findViewById<FrameLayout>(R.id.flLoading).gone()
            }

            override fun fail(error: String) {
                td(error)
                findViewById<FrameLayout>(R.id.flLoading).gone()
            }

        })
    }

    /**
     * Asks for storage read and write permission, then opens the gallery. If permission is
     * refused, nothing happens.
     */
    fun selectImg(){
        PermissionsUtil.requestPermission(CommonContext,object :PermissionListener{
            override fun permissionGranted(permission: Array<String>) {
                PictureSelector.create(this@CreateFeedback)
                    .openGallery(SelectMimeType.ofImage())
                    .isDisplayCamera(false)
                    .setMaxSelectNum(4 - mImgList.size)
                    .setImageEngine(GlideEngine())
                    .setCompressEngine(object : CompressFileEngine {
                        @SuppressLint("CheckResult")
                        override fun onStartCompress(
                            context: Context?,
                            source: java.util.ArrayList<Uri>,
                            call: OnKeyValueResultCallbackListener
                        ) {
                            // ignoreBy(100) tells Luban to leave files under 100 KB as they are.
                            // Each result is reported back under its source key so the picker can
                            // attach it to the right item.
                            Luban.with(context).load(source).ignoreBy(100).setCompressListener( object : OnNewCompressListener{
                                override fun onStart() {
                                }

                                override fun onSuccess(source: String, compressFile: File) {
                                    p("$source\n$compressFile")
                                    call.onCallback(source, compressFile.absolutePath)
                                }

                                override fun onError(source: String?, e: Throwable?) {
                                    p("$source\n$e")
                                    // A failed compression reports a null path for that source.
                                    // onResult then falls back to the image's real path.
                                    call.onCallback(source, null)
                                }

                            }).launch()
                        }
                    })
                    .forResult(object : OnResultCallbackListener<LocalMedia?> {
                        override fun onResult(result: java.util.ArrayList<LocalMedia?>?) {
                            result?.forEach { media ->
                                media?.let {

                                    ImgBean().apply {
                                        type = 1
                                        // Uses the compressed file if there is one, otherwise the
                                        // original file.
                                        url = media.compressPath ?: media.realPath
                                        // At size 3 the strip holds two images and the
                                        // placeholder. The placeholder is removed so a third image
                                        // takes its place, leaving exactly three images and no
                                        // picker item.
                                        if (mImgList.size == 3) {
                                            mImgList.removeAt(2)
                                        }
                                        // Inserts at the count of type 1 items, which keeps new
                                        // images in pick order ahead of the placeholder.
                                        mImgList.add(mImgList.filter { it.type == 1 }.count(), this)
                                        p("图片大小${File(url).length()}图片压缩地址$url")
                                    }
                                }
                            }
                            findViewById<FeedbackTextView>(R.id.tvCount).setText(
                                "已选择${
                                    mImgList.filter {
                                        it.type != 0
                                    }.count()
                                }张截图"
                            )
                            (findViewById<RecyclerView>(R.id.rvImg).adapter as ImgAdapter).update(
                                mImgList
                            )
                            (findViewById<RecyclerView>(R.id.rvImg).adapter as ImgAdapter).showPb(
                                false
                            )
                        }

                        // A cancelled pick leaves the list unchanged.
                        override fun onCancel() {
                        }
                    })
            }

            // A denied permission is ignored; the picker simply does not open.
            override fun permissionDenied(permission: Array<String>) {

            }

        },Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE)

    }

}
