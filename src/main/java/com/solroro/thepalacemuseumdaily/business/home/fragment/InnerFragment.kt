/*
 * Shows one artwork in a zoomable full-screen image viewer, with slide-in control bars, background
 * music, a favorite toggle, sharing and an extension panel. bindData drives the flow: it stores
 * the MainData, starts the server calls for the music tag, the day's topic and the extension
 * content, shows the cover as a placeholder while the large image loads, and sets the title.
 * onLoadFinished then places the initial zoom, which doHideAnimation returns to later. Whether
 * controls count as shown is held in mShowBars, and touch is switched with setTouchEnable; the
 * show and hide animations and the extension panel change both together. Music on or off is stored
 * under the "music" preference key, and the one MediaPlayer is paused, resumed and released by the
 * lifecycle callbacks.
 */
package com.solroro.thepalacemuseumdaily.business.home.fragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.OrientationEventListener
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.view.drawToBitmap
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.evlalor.common.manager.ActivityManager
import com.evlalor.common.manager.SharePreferenceManager
import com.evlalor.common.utils.AppInfo
import com.github.dfqin.grantor.PermissionListener
import com.github.dfqin.grantor.PermissionsUtil
import com.solroro.thepalacemuseumdaily.App
import com.solroro.thepalacemuseumdaily.Constant
import com.solroro.thepalacemuseumdaily.R
import com.solroro.thepalacemuseumdaily.base.BaseUmengAction
import com.solroro.thepalacemuseumdaily.business.extension.view.ExtensionView
import com.solroro.thepalacemuseumdaily.business.home.HorContentViewActivity
import com.solroro.thepalacemuseumdaily.business.home.ToastView
import com.solroro.thepalacemuseumdaily.business.share.ShareAction
import com.solroro.thepalacemuseumdaily.common.AudioCacheServer
import com.solroro.thepalacemuseumdaily.common.api.Api
import com.solroro.thepalacemuseumdaily.common.api.BaseResponse
import com.solroro.thepalacemuseumdaily.common.constant.loadingAnim
import com.solroro.thepalacemuseumdaily.common.db.MainDataDal
import com.solroro.thepalacemuseumdaily.common.utils.DisplayUtil
import com.solroro.thepalacemuseumdaily.common.utils.TypefaceUtil
import com.solroro.thepalacemuseumdaily.common.utils.track3
import com.solroro.thepalacemuseumdaily.common.widget.MSToast
import com.solroro.thepalacemuseumdaily.from20221129.okgo.CallBack2
import com.solroro.thepalacemuseumdaily.from20221129.okgo.Post
import com.solroro.thepalacemuseumdaily.from20221129.checkNetworkConnected
import com.solroro.thepalacemuseumdaily.from20221129.findPreference
import com.solroro.thepalacemuseumdaily.from20221129.gone
import com.solroro.thepalacemuseumdaily.from20221129.show
import com.solroro.thepalacemuseumdaily.from20221129.td
import com.solroro.thepalacemuseumdaily.login
import com.solroro.thepalacemuseumdaily.model.bean.ExtensionDetail
import com.solroro.thepalacemuseumdaily.model.bean.ExtensionInfo
import com.solroro.thepalacemuseumdaily.model.bean.MainData
import com.solroro.thepalacemuseumdaily.model.bean.Special
import com.solroro.thepalacemuseumdaily.model.bean.ToEvent
import com.solroro.thepalacemuseumdaily.model.bean.UserBean
import com.solroro.thepalacemuseumdaily.model.response.ExtensionResponse
import com.nineoldandroids.animation.ObjectAnimator
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.umeng.analytics.MobclickAgent
import com.telnotec.utils.cmhlibrary.CommonContext
import java.io.File
import java.io.Serializable
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import org.mariotaku.gallery3d.app.ImageViewerGLFragment
import org.xutils.common.Callback
import org.xutils.image.ImageOptions
import org.xutils.x

/**
 * All five control buttons use this fragment as their click listener, so every button click goes
 * through onClick.
 */
class InnerFragment : ImageViewerGLFragment(), View.OnClickListener {

    /**
     * Notified at the very end of onLoadFinished, after the initial scale and center have been
     * applied.
     */
    private var mLoadCallback: LoadCallback? = null
    private var mList: MutableList<String> = mutableListOf()
    /**
     * Set once onNotchCreate has run. gotoExtensionPage reads it to decide whether the top bar
     * keeps its status-bar margin, and passes it on to the extension view.
     */
    var isNotchCreate = false
    /**
     * Set only when onPause actually paused playing music; onResume clears it and restarts
     * playback once.
     */
    private var canPlayer = false

    /**
     * Moves the top bar down by the status bar height. If the view isn't inflated yet, mTopBar is
     * null and only the flag is recorded.
     */
    override fun onNotchCreate(activity: Activity) {
        super.onNotchCreate(activity)
        isNotchCreate = true
        if (mTopBar != null) {
            var layoutParam = mTopBar!!.layoutParams as RelativeLayout.LayoutParams
            layoutParam.topMargin = App.statusBarHeight
            mTopBar!!.layoutParams = layoutParam
        }
    }

    /**
     * mView must be inflated before initView, because initView finds every control through it. The
     * orientation listener is only created here; bindData, onResume and onHiddenChanged enable it,
     * and only for content that supports landscape.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        mView = inflater.inflate(R.layout.fragment_inner, null)
        mOrientationEventListener = object : OrientationEventListener(activity) {
            override fun onOrientationChanged(orientation: Int) {
                // Branch order matters. A reading of 310 matches this first branch and resets
                // horizontal, so the last branch only fires for 240–299. A reading of 130 goes to
                // the second branch, so the third covers only 150–209. The !horizontal check opens
                // the landscape page once per turn: readings of 70, 80 and 90 in a row launch a
                // single activity.
                if (orientation >= 0 && orientation < 15
                        || orientation >= 300) {
                    horizontal = false
                } else if (orientation >= 60 && orientation < 150) {
                    if (mData != null && mData!!.isHorizontalView == 1 && !horizontal) {
                        horizontal = true
                        toHorPage(false)
                    }
                } else if (orientation >= 120 && orientation < 210) {
                    horizontal = false
                } else if (orientation >= 240 && orientation < 330) {
                    if (mData != null && mData!!.isHorizontalView == 1 && !horizontal) {
                        horizontal = true
                        toHorPage(false)
                    }
                }
            }
        }
        initView()
        return mView
    }

    /**
     * A stored value other than 1 shows the playing icon. onClick writes 1 when music is turned
     * off and 0 when it is turned on.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val music = SharePreferenceManager.get("music", 1)
        if (music != 1) {
            mBtnMusic!!.setImageResource(R.drawable.ic_music3_start)
        }
    }

    /**
     * Initial zoom target, computed in onLoadFinished and reused by doHideAnimation to zoom back
     * before the controls slide out.
     */
    private var mCurrentX = 0f
    private var mCurrentY = 0f
    private var mCurrentScale = 0f
    /**
     * bindData resets it to false and onLoadFinished sets it to true; other classes can only read
     * it.
     */
    var isLoadFinished = false
        private set

    private var mTopBar: RelativeLayout? = null
    var mBtnBack: ImageView? = null
    var mBtnShare: ImageView? = null
    var mBtnExtra: ImageView? = null
    var mBtnCollect: ImageView? = null
    var mBtnMusic: ImageView? = null
    var iv_rotate_screen: ImageView? = null
    /**
     * True once the landscape page has been opened or is being opened. It blocks repeat launches
     * from the orientation listener and keeps music playing in onPause.
     */
    var horizontal = false
    private var mBottomBar: View? = null
    private var mTvName: TextView? = null
    private var mTvYear: TextView? = null

    private var mDoingLike: Boolean = false

    private var mView: View? = null
    /**
     * Assigned in initView; any access before onCreateView throws.
     */
    private lateinit var ivBig: SubsamplingScaleImageView

    private fun initView() {

        // Cleared so the share bundle has no exhibition id until getTopicData returns a topic for
        // the current content.
        mSpecial = null

        ivBig = mView!!.findViewById(R.id.ivBig) as SubsamplingScaleImageView
        mTopBar = mView!!.findViewById(R.id.tabBar)
        mBtnBack = mView!!.findViewById(R.id.fragment_inner_top_left_btn) as ImageView
        mBtnShare = mView!!.findViewById(R.id.fragment_inner_top_right_btn) as ImageView
        mBtnExtra = mView!!.findViewById(R.id.fragment_inner_top_extra_btn) as ImageView
        mBottomBar = mView!!.findViewById(R.id.fragment_inner_bottom)
        mBtnCollect = mView!!.findViewById(R.id.fragment_inner_collect) as ImageView
        mBtnMusic = mView!!.findViewById(R.id.image_music) as ImageView
        mTvName = mView!!.findViewById(R.id.fragment_inner_name) as TextView
        mTvYear = mView!!.findViewById(R.id.fragment_inner_year) as TextView
        mExtensionView = mView!!.findViewById(R.id.fragment_inner_extension) as ExtensionView
        iv_rotate_screen = mView!!.findViewById(R.id.iv_rotate_screen) as ImageView
        // Same view id as mBtnMusic, so both fields refer to one ImageView.
        image_music = mView!!.findViewById(R.id.image_music) as ImageView

        // Undoes gotoExtensionPage when the panel closes: the controls come back and touch is
        // enabled again.
        mExtensionView!!.setCloseCallback(ExtensionView.CloseCallback {
            showControls()
            setTouchEnable(true)
        })

        mBtnBack!!.setOnClickListener(this)
        mBtnShare!!.setOnClickListener(this)
        mBtnExtra!!.setOnClickListener(this)
        mBtnCollect!!.setOnClickListener(this)
        mBtnMusic!!.setOnClickListener(this)

        // Every control starts GONE; doShowAnimation or showControls reveals them, which matches
        // mShowBars being false below.
        mBtnBack!!.visibility = View.GONE
        mBtnShare!!.visibility = View.GONE
        iv_rotate_screen!!.visibility = View.GONE
        mBtnCollect!!.visibility = View.GONE
        mBtnMusic!!.visibility = View.GONE

        mBtnExtra!!.visibility = View.GONE
        if (mBottomBar != null) {
            mBottomBar!!.visibility = View.GONE
        }

        val fzFont = TypefaceUtil.TYPEFACE_FZ
        mTvName!!.typeface = fzFont
        mTvYear!!.typeface = fzFont

        mShowBars = false

        ivBig.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_START)
        // A tap on the artwork plays the click sound and shows or hides the bars.
        ivBig.setOnClickListener{
            App.playSound(App.mClickSound)
            toggleBars()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        // The button passes click=true to the landscape page; the orientation listener passes
        // false.
        iv_rotate_screen?.setOnClickListener {
            horizontal = true
            toHorPage(true)
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

    /**
     * Needs mData to be non-null, since its contentUri is passed to HorContentViewActivity along
     * with the click flag. The fade transitions replace the default activity animation.
     */
    internal fun toHorPage(click:Boolean) {
        // 扩展展示界面不允许转屏
        if(mExtensionView!!.visibility == View.VISIBLE) {
            return
        }

        context!!.startActivity<HorContentViewActivity>(
            "uri" to mData!!.contentUri, "click" to click
        )
        activity?.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    /**
     * Both are filled by the chained requests in getTopicData and stay null until those answer;
     * gotoExtensionPage binds whatever they hold at that moment.
     */
    private var mExtensionData: ArrayList<ExtensionInfo>? = null
    private var mExtensionDetail: ExtensionDetail? = null
    private var mExtensionView: ExtensionView? = null
    /**
     * True only when the first extension group has tips; it decides whether show and hide also
     * animate the extra button.
     */
    var mHasExtension = false
    var blurBitmap: Bitmap? = null
    /**
     * Created eagerly. It is null only briefly inside getPlayer and for good after onDestroy.
     */
    private var mMediaPlayer: MediaPlayer? = MediaPlayer()


    /**
     * Clears the previous content's extension state before new requests go out. The tag request
     * and the topic chain run independently, and their answers can arrive in any order.
     */
    private fun loadExtensionData() {
        mHasExtension = false
        mExtensionDetail = null
        mExtensionData = null

        val params = Api.CONTENTTAG.buildParams()
        params.addBodyParameter("contentId" , mData!!.id)
        // A non-null answer becomes tagid, the preference key playMusic uses to find the track
        // URL, so autoplay starts only after the tag is known. On a null answer tagid keeps its
        // previous value. Music starts automatically only when the "music" preference reads 0,
        // with 0 also used as the default here.
        Api.CONTENTTAG.send(params, Int::class.java){
            if(it != null) tagid = it.toString()

            if (SharePreferenceManager.get("music", 0) == 0) {
                playMusic()
                if (null != image_music) {
                    image_music!!.setImageResource(R.drawable.ic_music3_start)
                }
            }

        }



        getTopicData()
    }

    var mData: MainData? = null

    /**
     * Must run after onCreateView, because it uses ivBig and finds views under view. A null
     * argument only clears mData and returns, leaving the UI as it was.
     */
    fun bindData(data: MainData?) {
        mData = data
        if (data == null) return

        if (mData!!.isHorizontalView == 1) { // 支持横屏展示
            iv_rotate_screen!!.visibility = View.VISIBLE
            mOrientationEventListener?.enable()
        } else {
            iv_rotate_screen!!.visibility = View.GONE
        }

        loadExtensionData()

        // Marks the bars as shown, so a later doHideAnimation runs the slide-out rather than
        // finishing at once.
        mShowBars = true
        isLoadFinished = false
        startViewAction(mData!!.contentUri)

        // On API 17 and above the real metrics include the system bars, so the cover is decoded at
        // the full screen size; older versions fall back to the resource metrics.
        val dm = DisplayMetrics()
        if (Build.VERSION.SDK_INT >= 17) {
            activity?.windowManager?.defaultDisplay?.getRealMetrics(dm)
        } else {
            dm.setTo(resources.displayMetrics)
        }

        // The cover background and the loading overlay stay visible until ivBig reports
        // onImageLoaded.
        view?.findViewById<View>(R.id.layout_content_fragment_bg).show()
        view?.findViewById<View>(R.id.flLoading).show()
        val ivLoading = view?.findViewById<ImageView>(R.id.ivLoading)
        ivLoading!!.loadingAnim()

        val imageOptions = ImageOptions.Builder()
                .setSize(dm.widthPixels, dm.heightPixels)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setLoadingDrawableId(R.drawable.transparent)
                .setFailureDrawableId(R.drawable.transparent)
                .setConfig(Bitmap.Config.ARGB_8888)
                .setFadeIn(true)
                .build()

        // The cover is loaded from its local path. On success the background color is cleared so
        // only the drawable shows; on failure the transparent failure drawable is used and the
        // loading overlay stays until the large image loads.
        x.image().bind(view?.findViewById(R.id.layout_content_fragment_bg), App.getLocalImgPath(mData!!.getCoverImageShowUrl()), imageOptions, object : Callback.CommonCallback<Drawable> {
            override fun onSuccess(result: Drawable?) {
                view?.findViewById<ImageView>(R.id.layout_content_fragment_bg)!!.setBackgroundResource(android.R.color.transparent)
            }

            override fun onError(ex: Throwable, isOnCallback: Boolean) {}

            override fun onCancelled(cex: Callback.CancelledException) {}

            override fun onFinished() {}

        })

        // The listener is set before setImage, so the load event can't arrive before the listener
        // is in place.
        ivBig.setOnImageEventListener( object : SubsamplingScaleImageView.DefaultOnImageEventListener() {
            override fun onImageLoaded() {
                view?.findViewById<View>(R.id.layout_content_fragment_bg).gone()
                view?.findViewById<View>(R.id.flLoading).gone()
            }
        })

        ivBig.setImage(ImageSource.uri(mData!!.contentUri))

        val mDal = MainDataDal()
        // Reset before the server check. With no stored token no request is made and the value
        // stays 0.
        mData!!.collected = 0
        val userToken = findPreference("TOKEN","")
        if(userToken.isNotEmpty()) isLike()

        // Names of 8 characters or fewer keep 18sp without measuring. Longer names are laid out at
        // 18sp across the screen width, and if that takes more than one line the size drops to
        // 15sp. The measured string includes the two bracket characters, but the length check
        // counts only the name: a 6-character name stays 18sp, while a 12-character name shrinks
        // only if it wraps.
        var tvname = "【" + mData!!.content_name + "】"
        mTvName!!.textSize = 18f
        if (mData!!.content_name.length > 8) {
            val mPaintName = TextPaint()
            mPaintName.textAlign = Paint.Align.LEFT
            mPaintName.textSize = DisplayUtil.sp2px(context, 18f).toFloat()
            mPaintName.typeface = TypefaceUtil.TYPEFACE_FZ
            val mStaticLayout = StaticLayout(tvname, mPaintName, AppInfo.SCREEN_WIDTH, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true)
            val lineCount = mStaticLayout.lineCount
            if (lineCount > 1) {
                mTvName!!.textSize = 15f
            }
        }
        mTvName!!.text = tvname
        mTvYear!!.text = mData!!.content_year
    }

    fun setLoadCallback(callback: LoadCallback?) {
        mLoadCallback = callback
    }

    /**
     * Reads only the cover file's dimensions, because inJustDecodeBounds fills outWidth and
     * outHeight without allocating pixels. The initial scale comes from the view size and those
     * dimensions, and the center from the data. Both are applied at once, applied again after a
     * delay, and then mLoadCallback is told.
     */
    override fun onLoadFinished() {
        super.onLoadFinished()
        isLoadFinished = true

        // 读取文件的宽高
        val option = BitmapFactory.Options()
        option.inJustDecodeBounds = true
        BitmapFactory.decodeFile(mData!!.getCommonCoverImageFilePath(), option)
        mCurrentScale = mData!!.getInitScale(mView!!.width, mView!!.height, option.outWidth, option.outHeight)
        // 覆盖端云的数据
        if (mCurrentScale == 0.8695652F || mCurrentScale == 0.87021196F) {
            if (mData!!.content_date == "2021-09-01") {
                mCurrentScale = 1.1594203F
            }
        }
        val initCenterX = mData!!.getinitCenterXY()[0]
        val initCenterY = mData!!.getinitCenterXY()[1]
        mCurrentX = initCenterX
        mCurrentY = initCenterY

        ivBig.setScaleAndCenter(mCurrentScale, currentCenter())

        // 延迟后再以动画方式定位缩放与中心
        Handler().postDelayed({
            // withDuration(1) makes the animation practically instant, and it targets the same
            // scale and center that were just set.
            ivBig.animateScaleAndCenter(mCurrentScale, currentCenter())?.withDuration(1)?.start()
        }, 201)

        mLoadCallback?.onLoadFinished()
    }

    /**
     * There are two paths. If the extension panel is open, it is closed and the callback is
     * cancelled, and nothing else happens. Otherwise start is called, touch is turned off, the
     * image zooms back to its initial position, and 400 ms later the controls slide out, with
     * onAnimationFinished called from the back button's animation end. Touch stays off afterwards;
     * doShowAnimation turns it back on.
     */
    fun doHideAnimation(callback: AnimationCallback ?) {
        if (mExtensionView!!.visibility == View.VISIBLE) {
            mExtensionView!!.finish()
            callback?.cancel()
            return
        } else {
            callback?.start()
        }

        // 缩小
        setTouchEnable(false)
        ivBig.animateScaleAndCenter(mCurrentScale, currentCenter())?.start()

        // 缩小完成再启动动画
        mView!!.postDelayed({
            // When the bars are already hidden there is nothing to slide out, so the callback
            // finishes right away.
            if (!mShowBars) {
                callback?.onAnimationFinished()
                return@postDelayed
            }

            // Twice the back button's width, made negative. For a button 48 px wide this is -96:
            // the back button slides 96 px left, and the right-side buttons slide 96 px right
            // using the negated value.
            val moveDist = -2 * mBtnBack!!.width

            val mAnim1 = TranslateAnimation(0f, moveDist.toFloat(), 0f, 0f)
            mAnim1.duration = 400
            mAnim1.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationEnd(animation: Animation) {
                    mBtnBack!!.visibility = View.GONE
                    mBtnShare!!.visibility = View.GONE
                    iv_rotate_screen!!.visibility = View.GONE
                    mBtnCollect!!.visibility = View.GONE
                    mBtnMusic!!.visibility = View.GONE
                    // Only the back button's animation reports completion; the other buttons use
                    // the same 400 ms duration.
                    callback?.onAnimationFinished()
                }

                override fun onAnimationRepeat(animation: Animation) {}

                override fun onAnimationStart(animation: Animation) {}
            })
            mBtnBack!!.startAnimation(mAnim1)

            val mAnim3 = TranslateAnimation(0f, -moveDist.toFloat(), 0f, 0f)
            mAnim3.duration = 400
            // One TranslateAnimation instance is shared by all four right-side buttons.
            mBtnShare!!.startAnimation(mAnim3)
            iv_rotate_screen!!.startAnimation(mAnim3)

            mBtnMusic!!.startAnimation(mAnim3)
            mBtnCollect!!.startAnimation(mAnim3)
            hideViewWithAnim(mBottomBar)
            if (mHasExtension) {
                hideViewWithAnim(mBtnExtra)
            }
        }, 400)
    }

    /**
     * Builds a new PointF from the stored center on each call.
     */
    private fun currentCenter(): PointF {
        val f = PointF()
        f.x = mCurrentX
        f.y = mCurrentY
        return f
    }

    /**
     * The reverse of doHideAnimation. It hides the extension panel and the extra button right
     * away, then slides the buttons back in from offsets based on 32dp. Touch is turned back on
     * only when mAnim2 ends.
     */
    fun doShowAnimation() {
        mExtensionView!!.visibility = View.GONE
        mBtnExtra!!.visibility = View.GONE

        // At a density of 2, 32dp becomes 64 px, so moveDist is -128: the back button starts 128
        // px left of its place and the right-side buttons start 128 px right of theirs.
        val moveDist = -2 * DisplayUtil.dip2px(activity, 32f)
        val mAnim1 = TranslateAnimation(moveDist.toFloat(), 0f, 0f, 0f)
        mAnim1.duration = 400
        mBtnBack!!.startAnimation(mAnim1)

        val mAnim2 = TranslateAnimation(-moveDist.toFloat(), 0f, 0f, 0f)
        mAnim2.duration = 400
        mAnim2.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                mBtnBack!!.visibility = View.VISIBLE
                mBtnMusic!!.visibility = View.VISIBLE

                mBtnShare!!.visibility = View.VISIBLE
                // 判断是否有横屏模式
                if(mData!!.isHorizontalView == 1) {
                    iv_rotate_screen!!.visibility = View.VISIBLE
                }
                mBtnCollect!!.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animation) {
                setTouchEnable(true)
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        mBtnShare!!.startAnimation(mAnim2)
        iv_rotate_screen!!.startAnimation(mAnim2)
        mBtnMusic!!.startAnimation(mAnim2)
        mBtnCollect!!.startAnimation(mAnim2)
        showViewWithAnim(mBottomBar)
        if (mHasExtension) {
            // The extra button was just set GONE above and shows again only when the first
            // extension group has tips.
            showViewWithAnim(mBtnExtra)
        }
    }

    fun setControlsCallback(callback: ControlsCallback?) {
        mControlsCallback = callback
    }

    /**
     * Marks the bars as shown, fades every control in over 400 ms and notifies mControlsCallback.
     * The rotate button appears only for landscape-capable content, because showViewWithAnim
     * checks that.
     */
    override fun showControls() {
        mShowBars = true
        showViewWithAnim(mBtnBack)
        showViewWithAnim(mBtnShare)
        showViewWithAnim(iv_rotate_screen)
        showViewWithAnim(mBtnCollect)
        showViewWithAnim(mBtnMusic)
        showViewWithAnim(mBottomBar)
        if (mHasExtension) {
            showViewWithAnim(mBtnExtra)
        }

        mControlsCallback?.onControlsShow()
    }

    /**
     * The mirror of showControls: it marks the bars as hidden, fades every control out and
     * notifies mControlsCallback.
     */
    override fun hideControls() {
        mShowBars = false
        hideViewWithAnim(mBtnBack)
        hideViewWithAnim(mBtnShare)
        hideViewWithAnim(iv_rotate_screen)
        hideViewWithAnim(mBtnMusic)
        hideViewWithAnim(mBtnCollect)
        hideViewWithAnim(mBottomBar)
        if (mHasExtension) {
            hideViewWithAnim(mBtnExtra)
        }

        mControlsCallback?.onControlsHide()
    }

    /**
     * The rotate button becomes visible only when mData allows landscape, but the alpha animation
     * runs either way, so a GONE rotate button gets alpha 1 and still stays hidden. The fade
     * starts from the current alpha, which is 0 after a hide.
     */
    private fun showViewWithAnim(view: View?) {
        if (view != null) {
            if(view.id == R.id.iv_rotate_screen) {
                if(mData != null) {
                    if (mData!!.isHorizontalView == 1) view.visibility = View.VISIBLE
                }
            } else {
                view!!.visibility = View.VISIBLE
            }
            view!!.animate().alpha(1.0f).setDuration(400)
        }
    }

    /**
     * GONE is set in the end action, so the view keeps its place in the layout until the 400 ms
     * fade has finished.
     */
    private fun hideViewWithAnim(view: View?) {
        if (view != null) {
            view!!.animate().alpha(0f).setDuration(400).withEndAction {
                view!!.visibility = View.GONE
            }
        }
    }

    /**
     * While touch is off, clicks are only tracked and no action runs.
     */
    override fun onClick(v: View) {
        if (!mTouchEnable) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return
        }
        when (v.id) {
            R.id.fragment_inner_top_left_btn -> activity?.onBackPressed()
            R.id.fragment_inner_top_right_btn -> {
                App.playSound(App.mClickSound)
                // This branch only requests the two storage permissions with request code 9092,
                // then records the click; gotoSharePage is not called from this class.
                ActivityCompat.requestPermissions(requireActivity(),
                    arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                    , 9092)
                if (mData != null) {
                    // The first argument to track3 is 0 for share, 1 for favorite and 2 for the
                    // extension button.
                    track3(
                        0,
                        mData!!.id,
                        mData!!.content_name)
                }
            }
            R.id.fragment_inner_collect -> {
                App.playSound(App.mClickSound)
                doLike()
                if (mData != null) {
                    track3(
                        1,
                        mData!!.id,
                        mData!!.content_name)
                }
            }
            R.id.fragment_inner_top_extra_btn -> {
                // umeng 事件统计【点击展览介绍】
                val params = mapOf(
                    "Um_Key_ExhibitID" to mData!!.id,
                    "Um_Key_ExhibitName" to mData!!.content_name)
                MobclickAgent.onEvent(activity, "Um_Event_ExhibitIntroduce", params)

                App.playSound(App.mClickSound)
                gotoExtensionPage()

                if (mData != null) {
                    track3(
                        2,
                        mData!!.id,
                        mData!!.content_name)
                }
            }
            R.id.image_music -> {
                // 如果播放起来了，就暂停
                if(mMediaPlayer!!.isPlaying) {
                    // reset drops the data source instead of pausing, so turning music on again
                    // goes back through playMusic. A player that is still preparing isn't playing
                    // yet, so a click at that point counts as turning music on.
                    mMediaPlayer!!.reset()
                    mBtnMusic!!.setImageResource(R.drawable.ic_music3)
                    SharePreferenceManager.put("music", 1)
                } else {
                    SharePreferenceManager.put("music", 0)
                    mBtnMusic!!.setImageResource(R.drawable.ic_music3_start)
                    playMusic()
                }
                // Commits whichever value was just put, so the music choice lasts across launches.
                SharePreferenceManager.commit()
            }
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Empty until the tag request answers; used as the preference key for the track URL.
     */
    private var tagid:String = ""
    /**
     * getPlayer leaves the player idle, and it is set to loop on the music stream. The URL is
     * looked up by tagid, falling back to a built-in default. Only after storage permission is
     * granted is the cached proxy path resolved and the source chosen; if permission is denied,
     * nothing plays.
     */
    fun playMusic() {
        getPlayer()
        mMediaPlayer!!.isLooping = true
        mMediaPlayer!!.setAudioStreamType(AudioManager.STREAM_MUSIC)

        val url2 = SharePreferenceManager.get(tagid, "https://media.example/music/default.mp3")

        val customPermissionListener = object : PermissionListener {
            override fun permissionGranted(permission: Array<out String>) {
                val url3 = AudioCacheServer.proxy.getProxyUrl(url2)
                try {
                    // The cache file is checked on a background thread; the player is driven on the main thread.
                    Thread{
                        // The file check runs off the main thread. When the proxy string names an
                        // existing file, that local path is played; any other value falls back to
                        // the original URL. In both cases player is posted to the main looper.
                        val file = File(url3)
                        if(file != null && file!!.isFile && file!!.exists()){
                            val absolutePath = file.absolutePath
                            Handler(Looper.getMainLooper()).post { player(absolutePath) }
                        }else{
                            Handler(Looper.getMainLooper()).post { player(url2) }
                        }
                    }.start()
                } catch (e: Exception) {}

            }

            override fun permissionDenied(permission: Array<out String>) {}
        }
        PermissionsUtil.requestPermission(CommonContext, customPermissionListener, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * Does nothing for an empty path or a player that is already playing. setDataSource needs an
     * idle player, which getPlayer has just produced. Playback starts in the prepared listener
     * after the async prepare; if an exception is thrown, no music plays and nothing is reported.
     */
    internal fun player(path: String) {
        if (mMediaPlayer != null) {
            if(path.isEmpty()) return
            if(!mMediaPlayer!!.isPlaying) {
                try {
                    mMediaPlayer!!.setDataSource(path)
                    mMediaPlayer!!.setOnPreparedListener { it.start() }
                    mMediaPlayer!!.prepareAsync()
                } catch (e: Exception) {
                }

            }

        }
    }
    /**
     * A playing player is released and replaced with a fresh one. Any other player is reset and reused.
     */
    private fun getPlayer() {
        if (mMediaPlayer?.isPlaying == true) {
            if (mMediaPlayer != null) {
                mMediaPlayer!!.release()
            }
            mMediaPlayer = null
        }

        // After either branch the player is idle, as setDataSource in player requires.
        if (mMediaPlayer == null) {
            mMediaPlayer = MediaPlayer()
        } else {
            mMediaPlayer!!.reset()
        }
    }


    /**
     * Resets only a player that is playing, but always shows the off icon. The "music" preference
     * is left unchanged.
     */
    fun stopMusic() {
        if (mMediaPlayer != null) {
            if(mMediaPlayer!!.isPlaying) {
                mMediaPlayer!!.reset()
                mBtnMusic?.setImageResource(R.drawable.ic_music3)
            }

        }
        mBtnMusic?.setImageResource(R.drawable.ic_music3)
    }

    /**
     * Stops with a toast when there is no network. Touch is turned off here and turned back on in
     * onActivityResult when the activity started with Constant.SHARE returns.
     */
    fun gotoSharePage() {
        if (!checkNetworkConnected()) {
            MSToast.getInstance().show(getString(R.string.network_exception))
            return
        }

        val params = mapOf(
            "Um_Key_ExhibitID" to mData!!.id,
            "Um_Key_ExhibitName" to mData!!.content_name)
        MobclickAgent.onEvent(activity, "Um_Event_ExhibitShare", params)

        setTouchEnable(false)

        val bundle = Bundle()
        // mData must be non-null here, or the cast throws.
        bundle.putSerializable("main_data", mData as Serializable)

        if(mSpecial?.data != null) {
            bundle.putInt("exhibition_id", mSpecial!!.data.exhibitionId)
        }
        if(mSpecial?.data != null) {
            bundle.putSerializable("exhibition_id", mSpecial!!.data.exhibitionId as Serializable)
        }

        // Only type "1" asks the share page for white icons; any other value, empty or not, leaves
        // the flag out.
        if (!TextUtils.isEmpty(mData!!.type) && mData!!.type == "1") {
            bundle.putBoolean("use_white_share_icon", true)
        }
        // The share image comes from the first extension group; with no extension details an empty
        // string is sent.
        if(mExtensionDetail == null || mExtensionDetail!!.isEmpty()) {
            bundle.putString("shareUrl", "")
        } else {
            val item = mExtensionDetail!![0] as ExtensionDetail.ExtensionInfoDetail
            bundle.putString("shareUrl", item.appShareImage)
        }

        ActivityManager.start(activity, ShareAction::class.java, bundle, Constant.SHARE)
        activity?.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    /**
     * Turns touch off and hides the controls, then fades the panel in over 400 ms and binds the
     * current extension data, which may still be null if the requests haven't answered. The close
     * callback set in initView restores controls and touch.
     */
    private fun gotoExtensionPage() {
        setTouchEnable(false)
        hideControls()

        if (!isNotchCreate) { // 如果没有刘海屏，则把top bar顶上去
            val layoutParam = mTopBar!!.layoutParams as RelativeLayout.LayoutParams
            layoutParam.topMargin = 0
            mTopBar!!.layoutParams = layoutParam
        }
        mExtensionView!!.setNotchCreate(isNotchCreate)
        mExtensionView!!.visibility = View.VISIBLE
        val extensionAnimator = ObjectAnimator.ofFloat(mExtensionView, "alpha", 0f, 1f)
        extensionAnimator.duration = 400
        extensionAnimator.start()
        mExtensionView!!.bindData(activity, mExtensionData, mExtensionDetail)

        // 截取大图作为模糊背景发送出去
        activity?.runOnUiThread {
            blurBitmap = null
            // RGB_565 uses 2 bytes per pixel, so a 1080×1920 view takes about 4 MB instead of
            // about 8 MB with ARGB_8888. The sticky post means a subscriber that registers later
            // still receives the bitmap.
            blurBitmap = ivBig.drawToBitmap(Bitmap.Config.RGB_565)
            EventBus.getDefault().postSticky(ToEvent(ToEvent.BLUREVENT, blurBitmap))
        }
    }

    /**
     * The server answers 1 when the content is in the favorites. That value is stored in
     * mData.collected and the icon is set to match, which is what doLike uses to choose between
     * like and unlike. When the server asks for a new login, the request is sent again after login
     * succeeds.
     */
    internal fun isLike() {
        Post.get(
            Post.isLike + mData!!.id,
            object : CallBack2<Int>() {
                override fun success(data: Int) {
                    try{
                        mData!!.collected = data

                        if (data == 1) {
                            mBtnCollect?.setImageResource(R.drawable.ico_collect_selected)
                        } else {
                            mBtnCollect?.setImageResource(R.drawable.ico_collect_unselected)
                        }
                    }catch (e:Exception){
                        td(e.message.toString())
                    }

                }

                override fun fail(message: String) {
                    td(message)
                }
                override fun reLogin() {
                    activity?.let {
                        login(it) {
                            isLike() // 登录成功后再请求一次接口
                        }
                    }
                }
            }
        )
    }

    /**
     * Two requests go out: the Post call, whose success marks the item collected, sets the icon
     * and shows a confirmation toast, and the Api.CONTENT like call, whose answer only clears
     * mDoingLike and shows a network toast when the result is null.
     */
    internal fun like() {
        Post.post(
            Post.like + "contentId=" + mData!!.id,
            HashMap(),
            object : CallBack2<UserBean>() {
                override fun success(data: UserBean?) {
                    mData!!.collected = 1
                    mBtnCollect!!.setImageResource(R.drawable.ico_collect_selected)
                    activity?.let {
                        ToastView(it).addSelf2View().setContent("已加入收藏夹")
                    }
                }

                override fun fail(message: String) {
                    td(message)
                }
                override fun reLogin() {
                    activity?.apply {
                        login(this) {
                            like()
                        }
                    }
                }
            }
        )
        val params = Api.CONTENT.buildParams()
        params.addBodyParameter("m", "like")
        params.addBodyParameter("id", mData!!.id)
        Api.CONTENT.send(params, BaseResponse::class.java,
                object : Api.ResultCallback<BaseResponse> {
                    override fun onResult(result: BaseResponse?) {
                        mDoingLike = false

                        if (null == result) {
                            MSToast.getInstance().show(getString(R.string.network_exception))
                        }
                    }
                })
    }

    /**
     * On success it clears the collected state and icon, and posts REFRESH_COLLECT_LIST on the
     * event bus for subscribers. When a new login is needed, the request is sent again after
     * login.
     */
    internal fun unlike() {
        Post.post(
            Post.unLike + "contentId=" + mData!!.id,
            HashMap(),
            object : CallBack2<UserBean>() {
                override fun success(data: UserBean?) {
                    mData!!.collected = 0
                    mBtnCollect!!.setImageResource(R.drawable.ico_collect_unselected)
                    EventBus.getDefault().post(ToEvent("REFRESH_COLLECT_LIST", ""))
                }

                override fun fail(message: String) {
                    td(message)
                }
                override fun reLogin() {
                    activity?.apply {
                        login(this) {
                            unlike()
                        }
                    }
                }
            }
        )
    }


    /**
     * The host activity must be a BaseUmengAction, or the cast throws. The toggle runs inside the
     * block passed to login, and the stored collected value chooses unlike for 1 and like for
     * anything else.
     */
    private fun doLike() {
        (activity as BaseUmengAction).login {
            // umeng 事件统计【点击收藏】
            val params = mapOf(
                "Um_Event_ExhibitFavorite" to mData!!.id,
                "Um_Key_ExhibitName" to mData!!.content_name)
            MobclickAgent.onEvent(activity, "Um_Event_ExhibitFavorite", params)

            if (mData!!.collected == 1) {
                unlike()
            } else {
                like()
            }
        }
    }


    /**
     * Turns touch back on for any request code and result, undoing what gotoSharePage turned off.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        setTouchEnable(true)
    }

    /**
     * The extension view is resumed first. The orientation listener is turned on only for
     * landscape content, and music resumes only if onPause paused it.
     */
    override fun onResume() {
        if (null != mExtensionView) mExtensionView!!.onResume()
        super.onResume()

        if(mData != null) {
            if(mData!!.isHorizontalView == 1) mOrientationEventListener?.enable() // 开启监听
        }

        if (canPlayer) {
            canPlayer = false
            if(mMediaPlayer != null) {
                mMediaPlayer!!.start()
            }
        }
    }

    /**
     * Music keeps playing while horizontal is true, so it continues under the landscape page that
     * toHorPage opened.
     */
    override fun onPause() {

        if (null != mExtensionView) mExtensionView!!.onPause()

        super.onPause()
        mOrientationEventListener?.disable() // 关闭监听

        if (mMediaPlayer != null && mMediaPlayer!!.isPlaying && !horizontal) {
            canPlayer = true
            mMediaPlayer!!.pause()
        }
    }

    /**
     * The extension view is destroyed first. Music is stopped, then the player is released and set
     * to null, so player and the null-safe calls do nothing afterwards.
     */
    override fun onDestroy() {
        if (null != mExtensionView) mExtensionView!!.onDestroy()
        super.onDestroy()

        mOrientationEventListener?.disable() // 关闭监听
        stopMusic()
        mMediaPlayer?.release()
        mMediaPlayer = null
    }

    /**
     * When hidden, the orientation listener is turned off and playing music is reset. When shown
     * again, the listener is turned back on and the icon is restored from the preference, but
     * music is not restarted here.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            if(mData != null) {
                if(mData!!.isHorizontalView == 1) mOrientationEventListener?.disable() // 关闭监听
            }

            //停止音乐
            if (mMediaPlayer!!.isPlaying) {
                stopMusic()
            }

        } else {
            if(mData != null) {
                if(mData!!.isHorizontalView == 1) mOrientationEventListener?.enable() // 开启监听
            }

            if (SharePreferenceManager.get("music",1) != 1) {
                mBtnMusic!!.setImageResource(R.drawable.ic_music3_start)
            }
        }
    }

    // 获取当日专题，再查询扩展内容
    private fun getTopicData() {
        // Three requests are chained. The topic for the content date fills mSpecial. Then
        // get_contents with from and to both set to that date fills mExtensionDetail, which may
        // show the extra button. Only when those details aren't empty is get_content_extension
        // sent to fill mExtensionData.
        val params = Api.CONTENTTITLE.buildParams()
        params.addBodyParameter("date", mData!!.content_date)
        Api.CONTENTTITLE.send(params, Special::class.java,
                object : Api.ResultCallback<Special> {
                    override fun onResult(result: Special?) {
                        // Stored even when null, in which case gotoSharePage leaves out the
                        // exhibition id.
                        mSpecial = result

                        if(result != null) {
                            val listShortTitle = mSpecial!!.data?.listShortTitle
                        }


                        // 查询是否有extension
                        val contentExtensionParams = Api.CONTENT.buildParams()
                        contentExtensionParams.addBodyParameter("m", "get_contents")
                        contentExtensionParams.addBodyParameter("from", mData!!.content_date)
                        contentExtensionParams.addBodyParameter("to", mData!!.content_date)
                        Api.CONTENT.send(contentExtensionParams, ExtensionDetail::class.java, object : Api.ResultCallback<ExtensionDetail> {
                            override fun onResult(result: ExtensionDetail?) {
                                // Null or empty details end the chain here: no extra button is
                                // shown and mExtensionData stays null.
                                if(result == null || result.isEmpty()) {
                                    return
                                }

                                mExtensionDetail = result
                                // 第一组有tips时显示扩展按钮
                                if ((mExtensionDetail!![0] as ExtensionDetail.ExtensionInfoDetail).tips.size > 0) {
                                    mHasExtension = true
                                    mBtnExtra!!.visibility = View.VISIBLE
                                }

                                val contentParams = Api.CONTENT.buildParams()
                                contentParams.addBodyParameter("m", "get_content_extension")
                                contentParams.addBodyParameter("date", mData!!.content_date)

                                Api.CONTENT.send(contentParams, ExtensionResponse::class.java, object : Api.ResultCallback<ExtensionResponse> {
                                    override fun onResult(result: ExtensionResponse?) {
                                        // Empty or null extension content leaves mExtensionData
                                        // null.
                                        if(result == null || result.isEmpty()) return
                                        mExtensionData = result
                                    }
                                })
                            }
                        })
                    }
                })
    }


    /**
     * Read by gotoSharePage for the exhibition id.
     */
    private var mSpecial: Special? = null
    /**
     * Told by showControls and hideControls after they change the bars.
     */
    private var mControlsCallback : ControlsCallback? = null

    private var image_music: ImageView? = null
    private var mOrientationEventListener: OrientationEventListener? = null

    /**
     * doHideAnimation calls start when the slide-out goes ahead, cancel when it only closes the
     * extension panel, and onAnimationFinished once the controls are gone, or at once if the bars
     * were already hidden.
     */
    interface AnimationCallback {
        fun start()

        fun onAnimationFinished()

        fun cancel()
    }

    /**
     * Called by onLoadFinished after the initial zoom is applied.
     */
    interface LoadCallback {
        fun onLoadFinished()
    }

    /**
     * onControlsShow comes from showControls and onControlsHide from hideControls; doShowAnimation
     * and doHideAnimation call neither.
     */
    interface ControlsCallback {
        fun onControlsHide()

        fun onControlsShow()
    }
}
