package com.solroro.thepalacemuseumdaily.business.home.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import com.dd.plist.NSDictionary
import com.dd.plist.PropertyListFormatException
import com.dd.plist.PropertyListParser
import com.evlalor.common.manager.SharePreferenceManager
import com.evlalor.common.utils.AppInfo
import com.evlalor.common.utils.MSLog
import com.obvotra.BaseActivity
import com.leo618.zip.IZipCallback
import com.leo618.zip.ZipManager
import com.solroro.thepalacemuseumdaily.App
import com.solroro.thepalacemuseumdaily.R
import com.solroro.thepalacemuseumdaily.base.BaseFragmentAction
import com.solroro.thepalacemuseumdaily.base.gang.ScreenUtil
import com.solroro.thepalacemuseumdaily.business.home.HomeAction
import com.solroro.thepalacemuseumdaily.business.topic.TopicDetailAction
import com.solroro.thepalacemuseumdaily.common.api.Api
import com.solroro.thepalacemuseumdaily.common.constant.loadingAnim
import com.solroro.thepalacemuseumdaily.common.download.DownloadHolder
import com.solroro.thepalacemuseumdaily.common.download.DownloadManager
import com.solroro.thepalacemuseumdaily.common.utils.DisplayUtil
import com.solroro.thepalacemuseumdaily.common.utils.ThemeController
import com.solroro.thepalacemuseumdaily.common.utils.ThreadScheduler
import com.solroro.thepalacemuseumdaily.common.utils.Tools
import com.solroro.thepalacemuseumdaily.common.widget.EclipseProgress
import com.solroro.thepalacemuseumdaily.common.widget.NumberView
import com.solroro.thepalacemuseumdaily.common.widget.VerticalTextView
import com.solroro.thepalacemuseumdaily.model.bean.ExhibitionSimple
import com.solroro.thepalacemuseumdaily.model.bean.MainData
import com.solroro.thepalacemuseumdaily.model.bean.Special
import com.solroro.thepalacemuseumdaily.model.bean.VenuesBean
import com.solroro.thepalacemuseumdaily.model.response.MainDataResponse
import com.solroro.thepalacemuseumdaily.from20221129.compressImage
import com.nineoldandroids.animation.Animator
import com.nineoldandroids.animation.AnimatorSet
import com.nineoldandroids.animation.ObjectAnimator
import com.orhanobut.logger.Logger
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper

import java.io.File
import java.io.IOException
import java.text.ParseException
import java.util.ArrayList
import java.util.Timer

import javax.xml.parsers.ParserConfigurationException

import kotlin.concurrent.thread

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.xml.sax.SAXException
import org.xutils.common.Callback
import org.xutils.http.RequestParams
import org.xutils.image.ImageOptions
import org.xutils.x

class ContentFragment : BaseFragmentAction() {
    /**
     * Message codes for mHandler: PROCESSING recomputes the overall progress, IMAGEANIMATION draws
     * one frame file, and COMPLETED and FAILURE are received but change nothing in handleMessage.
     */
    private val PROCESSING = 0x01
    private val COMPLETED = 0x02
    private val FAILURE = -0x01
    private val IMAGEANIMATION = 0x03
    private var mCoverImage: ImageView? = null

    /**
     * Image view above the cover that holds the frame animation; it starts hidden and is made
     * visible by playCoverEffect.
     */
    @JvmField
    var mCoverGif: ImageView? = null
    /**
     * Set by the cover download's onSuccess, or set at once when use_local_res is "1"; showContent
     * needs both this and mContentCompleted to be true, and clearCache resets both.
     */
    private var isCoverCompleted = false
    private var mContentCompleted = false
    /**
     * Byte counts reported by each download's onLoading; mHandler adds the three totals and the
     * three current values to get one overall fraction.
     */
    private var mCoverTotal: Long = 0

    private var mCoverCurrent: Long = 0
    /**
     * Also overwritten while unzipping: set to -1 when unpacking starts, then to the unzip percent
     * on each progress report.
     */
    private var mCoverZipTotal: Long = 0

    //头部封面信息
    private var mCoverZipCurrent: Long = 0

    private var mContentTotal: Long = 0

    //正文内容
    private var mContentCurrent: Long = 0

    private var mEclipseProgress: EclipseProgress? = null
    private var mView: View? = null
    /**
     * Receives the refreshed MainData once the content request returns; set through
     * setResultCallBack and may stay null.
     */
    private var mCallBack: ResultCallBack? = null
    private var mData: MainData? = null

    /**
     * True from startDownload until stopDownload; clearCache restarts downloads only while it is
     * set.
     */
    private var mIsPrimaryItem = false
    private var mSpecial: Special? = null

    /**
     * Frame animation built by playCoverEffect; once it is set, later calls restart it rather than
     * decoding the frames again.
     */
    internal var mAnimationDrawable: AnimationDrawable? = null

    /**
     * Must be called before onCreateView: with null data no request is made and initView never
     * runs. position is the index into App.mData that receives both the refreshed entry and the
     * decoded frames.
     */
    fun setData(data: MainData?, position: Int) {
        mData = data
        mPosition = position
    }

    var mPosition = 0
    /**
     * Screen size in pixels, filled in by initView and passed to DisplayUtil.showCoverEffect to
     * size the cover animation.
     */
    var height = 0f
    var width = 0f


    /**
     * Updated only by theme-change events whose State is 1000.
     */
    private var isTimer = true

    /**
     * Created without a Looper argument, so it binds to the looper of the thread that creates the
     * fragment; the download callbacks post messages here instead of updating views directly.
     */
    private val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            // Messages that arrive after the view is gone are ignored.
            if (mView == null) {
                return
            }
            try {
                when (msg.what) {
                    // Expects obj to be a VenuesBean and data to hold a "filePath" entry; arg1 is
                    // the frame index padded to five digits, e.g. arg1 = 7 gives
                    // filePath/<bean.file>/e_00007.jpg. A missing frame file is skipped, but
                    // finalI still advances.
                    IMAGEANIMATION//显示GIF图
                    -> {
                        val bean = msg.obj as VenuesBean
                        val filePath = "${msg.data["filePath"]}"
                        val img = "${bean.file}"

                        val tempName = String.format("e_%05d", msg.arg1)
                        val finalName = "$filePath/$img/$tempName.jpg"
                        val file = File(finalName)
                        if (file.exists()) {
                            DisplayUtil.showCoverEffect(mCoverGif, bean, file, width, height)
                        }
                        finalI++
                    }
                    PROCESSING -> {
                        // Example: content at 400 of 1000 bytes, cover at 1000 of 1000 and zip at
                        // 0 of 0 give 1400 / 2000 = 0.7. Until any total has been reported, the
                        // fraction stays 0.
                        val totalSize =
                            mContentTotal + mCoverTotal + mCoverZipTotal//三个文件的总大小
                        val currentSize = mContentCurrent + mCoverCurrent + mCoverZipCurrent//三个文件完成了的大小
                        var progress = 0f
                        progress = if (totalSize > 0) {
                            currentSize * 1f / totalSize
                        } else {
                            0F
                        }
                        // Only an exact 1.0 hides the loading image, 200 ms later and only if it
                        // is visible at that moment; the content and zip callbacks show it again
                        // when their downloads start.
                        if (progress == 1.0f) {
                            if (view?.findViewById<ImageView>(R.id.ivLoading)?.visibility == View.VISIBLE) {
                                postDelayed({
                                    val view = view?.findViewById<ImageView>(R.id.ivLoading)
                                    view?.visibility = View.GONE
                                }, 200)
                            }

                        }
                    }
                    // Completion is tracked through the flags set in the download callbacks, so
                    // these messages do no work here.
                    FAILURE, COMPLETED -> {}
                    else -> {}
                }
            } catch (e: OutOfMemoryError) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Inflated with no parent, so the layout parameters on the layout's root are not resolved
        // against the container.
        mView = inflater.inflate(R.layout.layout_content_fragment, null)
        // The check comes first because EventBus rejects registering the same subscriber twice;
        // onDestroy unregisters it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        if (mData != null) {
            // Re-fetches this day's entry by its date. On a non-null result the first element
            // replaces both mData and App.mData[mPosition]; the callback and initView still run
            // when the result is null, and then they use the data from setData.
            val params: RequestParams = Api.CONTENT.buildParams()
            params.addBodyParameter("m", "get_contents")
            params.addBodyParameter("onlyDate", mData!!.content_date)
            Api.CONTENT.send<MainDataResponse>(
                params,
                MainDataResponse::class.java
            ) { result: MainDataResponse? ->
                if (result != null) {
                    mData = result[0]
                    App.mData!![mPosition] = result[0]
                }
                if (mCallBack != null) {
                    mCallBack!!.result(mData)
                }
                // initView touches views, so it is run on the UI thread.
                ThreadScheduler.get().runOnUiThread { initView() }
            }
        }
        val filter = IntentFilter()
        filter.addAction(CLEAR_CACHE_ACTION)
        // Registered here and unregistered in onDestroyView, so the receiver lives exactly as long
        // as the view.
        activity?.registerReceiver(mClearCacheReceiver, filter)
        return mView
    }

    fun setResultCallBack(listener: ResultCallBack) {
        mCallBack = listener
    }

    /**
     * Frame counter that advances once for each IMAGEANIMATION message.
     */
    private var finalI = 0

    /**
     * 初始化界面
     */
    private fun initView() {
        // Looked up first because initMaskAndCover and the download callbacks rely on it being
        // set.
        mEclipseProgress =
            mView!!.findViewById<View>(R.id.layout_content_fragment_process) as EclipseProgress
        // Vertical band that accepts taps on the number view: from a sixth of the screen height
        // plus 20 dp, down to 150 dp above the bottom. E.g. a height of 1920 px at density 3 gives
        // 320 + 60 = 380 down to 1920 - 450 = 1470.
        val maskImageTouchTop = (AppInfo.SCREEN_HEIGHT / 6 + 20 * AppInfo.SCREEN_DENSITY).toInt()
        val maskImageTouchBottom = (AppInfo.SCREEN_HEIGHT - 150 * AppInfo.SCREEN_DENSITY).toInt()
        mNumberView = mView!!.findViewById<View>(R.id.layout_content_fragment_number) as NumberView
        val ivHotBook = mView!!.findViewById<View>(R.id.ivHotBook) as ImageView
        // A touch counts as a tap only if it goes down and up inside that band and moves at most
        // 15 px on each axis. The listener returns true, so the number view consumes every touch
        // event it receives.
        mNumberView!!.setOnTouchListener(object : View.OnTouchListener {
            var ACTION_DOWN_X = 0
            var ACTION_DOWN_Y = 0

            override fun onTouch(v: View, event: MotionEvent): Boolean {
                val x = event.x.toInt()
                val y = event.y.toInt()
                if (event.action == MotionEvent.ACTION_DOWN) {
                    if (y > maskImageTouchTop && y < maskImageTouchBottom) {//如果再不需要触摸的范围内也不做处理
                        ACTION_DOWN_X = x
                        ACTION_DOWN_Y = y
                    }
                } else if (event.action == MotionEvent.ACTION_UP) {
                    if (Math.abs(ACTION_DOWN_X - x) <= 15 && Math.abs(ACTION_DOWN_Y - y) <= 15) {//位移少于15像素才响应,屏蔽滑动误触
                        if (y > maskImageTouchTop && y < maskImageTouchBottom) {//如果再不需要触摸的范围内也不做处理
                            showContent()
                        }
                    }
                }
                return true
            }
        })
        mCoverImage = mView!!.findViewById<View>(R.id.layout_content_fragment_cover) as ImageView
        // The cover, the animation view and the number view all lead to showContent, which does
        // nothing until both downloads have completed.
        mCoverImage!!.setOnClickListener { v ->
            showContent()
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }
        mCoverGif = mView!!.findViewById<View>(R.id.layout_content_fragment_gif) as ImageView
        mCoverGif!!.visibility = View.GONE
        mCoverGif!!.setOnClickListener { v ->
            showContent()
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }
        // Starts the loading animation on the indicator that mHandler hides once progress reaches
        // 1.
        val ivLoading =
            view?.findViewById<ImageView>(R.id.ivLoading)
        if (ivLoading != null) {
            loadingAnim(ivLoading)
        }
        // Must run after mNumberView and mCoverImage are assigned above, because it dereferences
        // both and then starts the downloads.
        initMaskAndCover()

        // For topic entries or local-resource entries, the progress circle is resized to 60 dp
        // square, centred horizontally and placed 80 dp above the bottom.
        if (!TextUtils.isEmpty(mData!!.type) && mData!!.type == "1"
            || !TextUtils.isEmpty(mData!!.use_local_res) && mData!!.use_local_res == "1"
        ) {
            val size = (60 * AppInfo.SCREEN_DENSITY).toInt()
            val params =
                RelativeLayout.LayoutParams(size, size)
            params.topMargin = 0
            params.bottomMargin = (80 * AppInfo.SCREEN_DENSITY).toInt()
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            params.addRule(RelativeLayout.CENTER_HORIZONTAL)
            mEclipseProgress!!.layoutParams = params
        }

        //获取当前的详细信息
        val display = Tools.Display(activity)
        if (display != null) {
            width = display!!.getWidth().toFloat()
            // Height comes from ScreenUtil.realScreenSizePx rather than the display, so it may differ from
            // the width source's measurement.
            height = ScreenUtil.realScreenSizePx[1].toFloat()
            // The navigation-bar flag only chooses which message is logged; it does not change
            // width or height.
            if (SharePreferenceManager.get("is_navigation", false)) {
                MSLog.d("tesuAnimHander", "--显示虚拟导航--")
            } else {
                MSLog.d("tesuAnimHander", "--没有虚拟导航 或者虚拟导航隐藏--")
            }
        }
        // Opens the topic detail page only when a special with a short-title list is present; its
        // fields are copied one by one into an ExhibitionSimple passed under the "topic" extra.
        // The click is tracked either way.
        ivHotBook.setOnClickListener { v ->
            if (mSpecial != null && mSpecial!!.data != null && mSpecial!!.data.listShortTitle != null) {
                val intent = Intent(activity, TopicDetailAction::class.java)
                val simple = ExhibitionSimple()

                val data = mSpecial!!.data
                simple.id = "" + data.exhibitionId//专题id
                simple.detail_logo_image = data.detailLogoImage
                simple.detail_logo_right = data.detailLogoRight
                simple.detail_logo_width = data.detailLogoWidth
                simple.detail_title = data.detailTitle
                simple.detail_subtitle = data.detailSubtitle
                simple.detail_logo_height = data.detailLogoHeight
                simple.detail_logo_top = data.detailLogoTop
                simple.detail_note = data.detailNote
                simple.detail_image = data.detailImage
                intent.putExtra("topic", simple)
                startActivity(intent)
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }
        // Type "1" uses the white tag, the first book icon and a coloured label; every other type,
        // including null, uses the plain tag, the second book icon and white text.
        if (mData!=null && view?.findViewById<View>(R.id.ivTag) != null){
            if (mData!!.type == "1") {
                view!!.findViewById<ImageView>(R.id.ivTag).setImageResource(R.drawable.ic_topic_tag_white)
                view!!.findViewById<ImageView>(R.id.ivBook).setImageResource(R.drawable.ic_topic_book1)
                view!!.findViewById<VerticalTextView>(R.id.tvTag)
                    .setTextColor(resources.getColor(R.color.color_ce95))
            }else{
                view!!.findViewById<ImageView>(R.id.ivTag).setImageResource(R.drawable.ic_topic_tag)
                view!!.findViewById<ImageView>(R.id.ivBook).setImageResource(R.drawable.ic_topic_book2)
                view!!.findViewById<VerticalTextView>(R.id.tvTag)
                    .setTextColor(resources.getColor(R.color.white))
            }
        }

    }

    /**
     * Read-only access to the current entry, which is replaced when the content request returns.
     */
    val data: MainData?
        get() = mData

    fun getAnim(): AnimationDrawable? {
        return mAnimationDrawable
    }

    /**
     * filePath must be the unpacked folder holding config.plist and the frame folder named by the
     * bean's file field. Only animationType 1 leads to any drawing; null, 0 and other values do
     * nothing further. Frames are read as e_00000.jpg, e_00001.jpg and so on.
     */
    fun playCoverEffect(filePath: String) {
        if (mData!!.cover_effect_zip == null || mData!!.cover_effect_zip!!.length == 0) {//没有下载封面也就是没有加载图片
            return
        }

        // The animation view is shown before parsing, so it stays visible even when the plist
        // fails to parse.
        mCoverGif!!.visibility = View.VISIBLE

        try {
            val rootDict = PropertyListParser.parse("$filePath/config.plist") as NSDictionary
            val bean = rootDict.toJavaObject(VenuesBean::class.java)
            MSLog.d("ContentValues", "init: $bean")
            if (bean.animationType == null || bean.animationType != 0) {
                if (bean.animationType != null && bean.animationType == 1) {
                    // A repeat call on the same fragment restarts the existing animation without
                    // reading the folder again.
                    if (mAnimationDrawable != null) {
                        mAnimationDrawable!!.start()
                    } else {
                        val file = File(filePath + "/" + bean.file)

                        MSLog.d(
                            "FileFileFileFile",
                            "${file.exists()}==${file.isDirectory}"
                        )
                        if (file.exists() && file.isDirectory) {
                            val files = file.listFiles()

                            // Decoding runs on a new thread; views are touched only inside the
                            // runOnUiThread block below.
                            thread {
                                val gifs = mutableListOf<Drawable>()
                                val it = files.iterator()
                                var i = 0
                                // The iterator only limits the loop to the number of files in the
                                // folder. Frame i is looked up by name, so a folder of 3 files
                                // tries e_00000 to e_00002 and skips any name that is missing;
                                // frames are added in index order.
                                while (it.hasNext()) {
                                    it.next()
                                    var imgName = String.format("e_%05d", i) + ".jpg"
                                    if (files.any { it.name == imgName }) {
                                        val f = files.first { it.name == imgName }
                                        //读到内存，然后再取出
                                        val bitmap = BitmapFactory.decodeFile(f.path)
                                        // Frames decoded after the fragment has detached are not
                                        // added, because resources needs an attached fragment.
                                        if (activity != null && isAdded) {
                                            // Each decoded bitmap goes through compressImage with
                                            // 0.5 before it is wrapped as a drawable.
                                            val bm = compressImage(bitmap,.5f)
                                            val drawable =
                                                BitmapDrawable(resources, bm)
                                            gifs.add(drawable)
                                        }
                                    }
                                    i++
                                }
                                // Caching the frames on App.mData[mPosition] lets startDownload
                                // skip the zip next time. The cast holds because mutableListOf
                                // returns an ArrayList; any failure here is ignored.
                                try {
                                    //将gif集合保存到内存中，减少IO
                                    App.mData!![mPosition].gifList = gifs as ArrayList<Drawable>
                                    MSLog.d(
                                        "-------",
                                        "保存下载的好的序列帧" + App.mData!![mPosition].gifList.size
                                    )
                                } catch (e: Exception) {
                                }
                                // If the fragment has detached by now, activity is null and
                                // nothing is drawn or stored in mAnimationDrawable.
                                mCoverGif?.let { gif ->
                                    activity?.runOnUiThread {
                                        DisplayUtil.showCoverEffect(
                                            gif,
                                            bean,
                                            width,
                                            height
                                        )

                                        //必须等图片加载完了才能执行loading
                                        mAnimationDrawable =
                                            gif.loadingAnim(gifs, 41)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: PropertyListFormatException) {
            e.printStackTrace()
        } catch (e: ParseException) {
            e.printStackTrace()
        } catch (e: ParserConfigurationException) {
            e.printStackTrace()
        } catch (e: SAXException) {
            e.printStackTrace()
        }
    }


    private var mNumberView: NumberView? = null
    /**
     * Chooses one of three setups and always ends with startDownload. Type "1" hides the number
     * view and sets the default background. use_local_res "1" sets both completion flags at once
     * so taps open content without waiting, hides the number view and clears the cover background.
     * Otherwise the number view shows the date, plus solar_term when it is non-empty.
     */
    private fun initMaskAndCover() {
        if (!TextUtils.isEmpty(mData!!.type)) {
            if (mData!!.type == "1") {
                mNumberView!!.visibility = View.GONE
                mCoverImage!!.setBackgroundResource(R.drawable.content_bg)
                startDownload()
                return
            }
        }
        if (!TextUtils.isEmpty(mData!!.use_local_res)) {//当获取不到use_local_res值让显示封面
            if (mData!!.use_local_res == "1") {
                mContentCompleted = true
                isCoverCompleted = true
                mNumberView!!.visibility = View.GONE
                mCoverImage!!.setBackgroundResource(android.R.color.transparent)
                startDownload()
                return
            }
        }
        mNumberView!!.visibility = View.VISIBLE
        if (mData!!.solar_term == null || mData!!.solar_term.length == 0) {
            mNumberView!!.setDate(mData!!.content_date)
        } else {
            mNumberView!!.setDate(mData!!.content_date, mData!!.solar_term)
        }
        mCoverImage!!.setBackgroundResource(R.drawable.content_bg)
        startDownload()
    }

    /**
     * Marks the page as primary even when it returns early for lack of a view or data. The
     * downloads start in a posted runnable, after the current UI pass. The cover and content
     * images always start; the zip starts only when it is non-empty and either is_notch is false
     * or content_date compares at or after the cutoff string.
     */
    fun startDownload() {
        mIsPrimaryItem = true
        if (mView == null||mData==null) {
            return
        }
        if (mEclipseProgress != null) {
            mEclipseProgress!!.percent = 0f
        }
        mView!!.post {
            try {
                val isNotch =
                    SharePreferenceManager.get(
                        "is_notch",
                        false
                    )
                val manager = DownloadManager.getInstance()
                manager.startDownload(mData!!.coverImageShowUrl, true, false, CoverDownloadRequestCallBack())
                manager.startDownload(
                    mData!!.content_image,
                    true,
                    false,
                    ContentDownloadRequestCallBack()
                )
                if (mData!!.cover_effect_zip != null) {
                    if (mData!!.cover_effect_zip!!.length > 0 &&
                        (!isNotch ||
                        mData!!.content_date.compareTo("2019-12-17") >= 0)
                    ) {
                        //首次下载就没有,数组为null
                        if (App.mData!![mPosition].gifList == null || App.mData!![mPosition].gifList
                                .isEmpty()
                        ) {
                            MSLog.d("------", "下载压缩包开始")
                            manager.startDownload(
                                mData!!.cover_effect_zip,
                                true,
                                false,
                                CoverZipDownloadRequestCallBack()
                            )
                        } else {
                            //           下载成功了，直接加载封面显示
                            val str =
                                SharePreferenceManager.get(mData!!.cover_effect_zip, "") as String
                            // The folder path was saved under the zip URL by
                            // CoverZipDownloadRequestCallBack; if no file exists at that path, no
                            // animation plays and the zip is not fetched again.
                            val file = File(str)
                            if (file.exists()) {
                                playCoverEffect(str)
                            }
                        }
                    }
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Clears the primary flag before the null check, so clearCache will not restart downloads for
     * this page. Stops each download by URL, and the zip only when its URL is non-empty.
     */
    fun stopDownload() {
        mIsPrimaryItem = false
        if (mData == null) {
            return
        }
        val manager = DownloadManager.getInstance()
        manager.stopDownload(mData!!.coverImageShowUrl)
        manager.stopDownload(mData!!.content_image)
        if (mData!!.cover_effect_zip != null) {
            if (mData!!.cover_effect_zip!!.length != 0) {
                manager.stopDownload(mData!!.cover_effect_zip)
            }
        }
    }

    /**
     * 点击跳转到正文内容
     */
    fun showContent() {
        // Plays two sounds 100 ms apart and asks the host to show the content; the host must be a
        // HomeAction.
        if (mContentCompleted && isCoverCompleted) {
            App.playSound(App.mCoverSound1)
            mView!!.postDelayed({ App.playSound(App.mCoverSound2) }, 100)
            (activity as HomeAction?)!!.showContent(mData!!)
        }
    }

    /**
     * Fades the number view out while scaling it up to 1.4 over 400 ms and calls back when the set
     * ends; when the number view is not visible, the callback runs at once. Needs initView to have
     * run, since mNumberView is dereferenced.
     */
    fun hideCoverWithAnimation(callback: InnerFragment.AnimationCallback?) {
        if (mNumberView!!.visibility == View.VISIBLE) {
            val animatorSet = AnimatorSet()
            animatorSet.playTogether(
                ObjectAnimator.ofFloat(mNumberView, "alpha", 1.0f, 0.0f),
                ObjectAnimator.ofFloat(mNumberView, "scaleX", 1.0f, 1.4f),
                ObjectAnimator.ofFloat(mNumberView, "scaleY", 1.0f, 1.4f)
            )
            animatorSet.duration = 400
            animatorSet.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    callback?.onAnimationFinished()
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            animatorSet.start()
        } else {
            callback?.onAnimationFinished()
        }
    }

    /**
     * The reverse of hideCoverWithAnimation: alpha goes from 0 to 1 and scale from 1.4 back to
     * 1.0, with the same 400 ms and the same immediate callback when the view is hidden.
     */
    fun showCoverWithAnimation(callback: InnerFragment.AnimationCallback?) {
        if (mNumberView!!.visibility == View.VISIBLE) {
            val animatorSet = AnimatorSet()
            animatorSet.playTogether(
                ObjectAnimator.ofFloat(mNumberView, "alpha", 0.0f, 1.0f),
                ObjectAnimator.ofFloat(mNumberView, "scaleX", 1.4f, 1.0f),
                ObjectAnimator.ofFloat(mNumberView, "scaleY", 1.4f, 1.0f)
            )
            animatorSet.duration = 400
            animatorSet.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    callback?.onAnimationFinished()
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            animatorSet.start()
        } else {
            callback?.onAnimationFinished()
        }
    }

    /**
     * 设置封面
     */
    private fun setCover() {
        // Called from the cover download's onSuccess. Loads the local copy of the cover sized to
        // the whole screen; on API 17 and later, real metrics include the system bars.
        if (mView == null || activity == null) {
            return
        }
        val metrics: DisplayMetrics
        if (Build.VERSION.SDK_INT >= 17) {
            metrics = DisplayMetrics()
            if (activity != null) {
                val wm =
                    activity!!.windowManager
                if (wm != null) {
                    val display = wm.defaultDisplay
                    display?.getRealMetrics(metrics)
                }
            }
        } else {
            metrics = resources.displayMetrics
        }
        val options: ImageOptions = ImageOptions.Builder()
            .setSize(metrics.widthPixels, metrics.heightPixels)
            .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
            .setLoadingDrawableId(R.drawable.transparent)
            .setFailureDrawableId(R.drawable.transparent)
            .setConfig(Bitmap.Config.ARGB_8888)
            .setFadeIn(true)
            .build()
        // On success the placeholder background is cleared so only the loaded image shows; on
        // error the background stays.
        x.image().bind(mCoverImage,
            App.getLocalImgPath(mData!!.coverImageShowUrl),
            options,
            object : Callback.CommonCallback<Drawable?> {
                override fun onSuccess(result: Drawable?) {
                    mCoverImage!!.setBackgroundResource(android.R.color.transparent)
                }

                override fun onError(ex: Throwable, isOnCallback: Boolean) {
                }

                override fun onCancelled(cex: Callback.CancelledException) {
                }

                override fun onFinished() {
                }
            })
    }

    fun isCoverCompleted(): Boolean {
        return isCoverCompleted
    }

    /**
     * Resets both completion flags, so taps are ignored until the downloads finish again; the
     * downloads restart only for the primary page.
     */
    private fun clearCache() {
        if (mData == null) {
            return
        }
        isCoverCompleted = false
        mContentCompleted = false
        if (mIsPrimaryItem) {//当前显示界面需要再次下载
            startDownload()
        }
    }
    /**
     * Unregisters the receiver registered in onCreateView and stops the cover and content image
     * downloads by URL.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (mClearCacheReceiver != null) {
            activity?.unregisterReceiver(mClearCacheReceiver)
        }
        if (mData != null) {
            val manager = DownloadManager.getInstance()
            manager.stopDownload(mData!!.coverImageShowUrl)
            manager.stopDownload(mData!!.content_image)
        }
    }

    /**
     * Tracks the content image: shows the loading image on start, reports byte progress to
     * mHandler and sets mContentCompleted on success. Error and cancel leave the flag false, so
     * showContent stays blocked.
     */
    private inner class ContentDownloadRequestCallBack : DownloadHolder() {

        override fun onStarted() {
            if (view?.findViewById<ImageView>(R.id.ivLoading)?.visibility == View.GONE) {
                view?.findViewById<ImageView>(R.id.ivLoading)?.visibility = View.VISIBLE
            }
        }

        override fun onLoading(total: Long, current: Long) {
            mContentTotal = total
            mContentCurrent = current
            mHandler.sendEmptyMessage(PROCESSING)
        }

        override fun onSuccess(result: File) {
            mContentCompleted = true
            mHandler.sendEmptyMessage(COMPLETED)
        }

        override fun onError(ex: Throwable, isOnCallback: Boolean) {
            mHandler.sendEmptyMessage(FAILURE)
        }

        override fun onCancelled(cex: Callback.CancelledException) {
            mHandler.sendEmptyMessage(FAILURE)
        }

        override fun onWaiting() {
        }
    }

    /**
     * Same pattern for the cover image; on success it also sets isCoverCompleted and draws the
     * cover through setCover.
     */
    private inner class CoverDownloadRequestCallBack : DownloadHolder() {
        override fun onStarted() {}
        override fun onLoading(total: Long, current: Long) {
            mCoverTotal = total
            mCoverCurrent = current
            mHandler.sendEmptyMessage(PROCESSING)
        }

        override fun onSuccess(result: File) {
            isCoverCompleted = true
            mHandler.sendEmptyMessage(COMPLETED)
            setCover()
        }

        override fun onError(ex: Throwable, isOnCallback: Boolean) {
            mHandler.sendEmptyMessage(FAILURE)
        }

        override fun onCancelled(cex: Callback.CancelledException) {
            mHandler.sendEmptyMessage(FAILURE)
        }

        override fun onWaiting() {
        }
    }

    /**
     * On success the target folder is App.getLocalImgPath of the zip's file name, stored under the
     * zip URL so that startDownload can find it later; an existing folder is played at once,
     * otherwise it is unpacked first.
     */
    private inner class CoverZipDownloadRequestCallBack : DownloadHolder() {
        override fun onStarted() {
            if (view?.findViewById<ImageView>(R.id.ivLoading)?.visibility == View.GONE) {
                view?.findViewById<ImageView>(R.id.ivLoading)?.visibility = View.VISIBLE
            }
        }

        override fun onLoading(total: Long, current: Long) {
            mCoverZipTotal = total
            mCoverZipCurrent = current
            mHandler.sendEmptyMessage(PROCESSING)
        }

        override fun onSuccess(result: File) {
            mHandler.sendEmptyMessage(COMPLETED)
            val secondFile =
                App.getLocalImgPath(result.name) //解压后的目录路径
            //记录解压缩路径
            SharePreferenceManager.put(mData!!.cover_effect_zip, secondFile)
            SharePreferenceManager.commit()
            //文件夹已存在就直接加载，否则先解压
            val file = File(secondFile)
            if (file.exists()) {
                playCoverEffect(secondFile)
            } else {
                unZip(result.getAbsolutePath(), secondFile)
            }
        }

        override fun onError(ex: Throwable, isOnCallback: Boolean) {
            mHandler.sendEmptyMessage(FAILURE)
        }

        override fun onCancelled(cex: Callback.CancelledException) {
            mHandler.sendEmptyMessage(FAILURE)
        }

        override fun onWaiting() {
        }
    }

    /**
     * Unpacks the archive into dir_zip_path, reporting the percent through mCoverZipTotal, and
     * plays the animation from that folder 2 seconds after finishing, whether or not unpacking
     * succeeded.
     */
    fun unZip(
        unzip_file_path: String?,
        dir_zip_path: String
    ) {
        ZipManager.unzip(unzip_file_path, dir_zip_path, object : IZipCallback {
            override fun onStart() {
                mCoverZipTotal = -1
                MSLog.e("COVER_ZIP_START", "")
            }

            override fun onProgress(percentDone: Int) {
                mCoverZipTotal = percentDone.toLong()
                Logger.e("COVER_ZIP_PROCESSING $mCoverZipTotal/")
                if (activity != null) {
                    // Posted through the activity's UI thread and skipped once the fragment has
                    // detached.
                    activity!!.runOnUiThread { mHandler.sendEmptyMessage(PROCESSING) }
                }
            }

            override fun onFinish(success: Boolean) {
                mHandler.sendEmptyMessage(if (success) COMPLETED else FAILURE)
                // Created inside onFinish, so it uses the looper of the thread that delivers
                // onFinish.
                val handler = Handler()
                handler.postDelayed({ playCoverEffect(dir_zip_path) }, 2000)
            }
        })
    }

    /**
     * 用于接收主题修改的消息的推送
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ThemeController.ThemeChangedEvent) {
        // Events with any other State are ignored.
        if (event.State == 1000) {
            isTimer = event.isTimer
        }
    }

    /**
     * 接收清除缓存的广播
     */
    private val mClearCacheReceiver: BroadcastReceiver? =
        object : BroadcastReceiver() {
            // Acts only on CLEAR_CACHE_ACTION, the single action in the filter registered in
            // onCreateView.
            override fun onReceive(context: Context, intent: Intent) {
                PushAutoTrackHelper.onBroadcastReceiver(this, context, intent)
                if (intent.action == CLEAR_CACHE_ACTION) {
                    clearCache()
                }
            }
        }
    @JvmField
    var timer: Timer? = null
    override fun onDestroy() {
        // Unregistering here, together with the check before registering in onCreateView, keeps a
        // recreated view from registering this fragment twice.
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * 对用户可见时隐藏系统UI
     *
     * @param isVisibleToUser
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Does nothing when the page is being hidden or when the host is not a BaseActivity.
        if (isVisibleToUser && activity is BaseActivity) {
            (activity as BaseActivity?)!!.hideSystemUI()
        }
    }

    /**
     * Called once per content request with the refreshed entry, or with the data from setData when
     * the response is null.
     */
    interface ResultCallBack {
        fun result(data: MainData?)
    }

    companion object {
        /**
         * Action that the broadcast sender must use to reach this fragment's receiver.
         */
        const val CLEAR_CACHE_ACTION = "clear_cache_action"
    }
}
