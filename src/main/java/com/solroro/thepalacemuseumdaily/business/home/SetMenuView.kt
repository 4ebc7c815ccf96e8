/*
 * Shows a menu overlay on top of an Activity's content view: staggered fade-in of the menu
 * buttons, click routing to other screens, five setting icons fanned on a half circle around the
 * setting icon, a cache-clearing dialog and a notification bell. A global layout listener keeps
 * the fan centre and the five target points current, and openSetting and closeSetting move the
 * icons along straight paths between them. The flags mDoingAnimate, mDoingClean and mDoingFinish
 * are shared by onClick and onBackPressed to swallow input while an animation, a cache clear or
 * the exit fade runs. Callers build it, call addSelf2View, then send back presses to
 * onBackPressed, which closes an open fan first and otherwise fades out and removes the view.
 */
package com.solroro.thepalacemuseumdaily.business.home

import android.animation.PropertyValuesHolder
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Path
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AccelerateInterpolator
import android.view.animation.AnimationUtils
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.evlalor.common.manager.ActivityManager
import com.evlalor.common.manager.SharePreferenceManager
import com.evlalor.common.utils.AppInfo
import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder
import com.solroro.thepalacemuseumdaily.App
import com.solroro.thepalacemuseumdaily.R
import com.solroro.thepalacemuseumdaily.base.BaseUmengAction
import com.solroro.thepalacemuseumdaily.business.about.AboutAction
import com.solroro.thepalacemuseumdaily.business.collect.CollectionAction
import com.solroro.thepalacemuseumdaily.business.feedback.CreateFeedback
import com.solroro.thepalacemuseumdaily.business.login.LoginAction
import com.solroro.thepalacemuseumdaily.business.login.UserAction
import com.solroro.thepalacemuseumdaily.business.login.UserProtocolAction
import com.solroro.thepalacemuseumdaily.business.menu.view.GuideMenuThemeView
import com.solroro.thepalacemuseumdaily.business.notification.NotificationAction
import com.solroro.thepalacemuseumdaily.business.search.SearchAction
import com.solroro.thepalacemuseumdaily.business.set.SetActivity
import com.solroro.thepalacemuseumdaily.business.topic.TopicAction
import com.solroro.thepalacemuseumdaily.common.download.DownloadManager
import com.solroro.thepalacemuseumdaily.common.utils.DisplayUtil
import com.solroro.thepalacemuseumdaily.common.utils.NotificationManagerCustom
import com.solroro.thepalacemuseumdaily.common.utils.ThemeController
import com.solroro.thepalacemuseumdaily.common.utils.ThreadScheduler
import com.solroro.thepalacemuseumdaily.common.utils.Tools
import com.solroro.thepalacemuseumdaily.common.utils.TypefaceUtil
import com.solroro.thepalacemuseumdaily.common.utils.pathAnim.library.PathAnim
import com.solroro.thepalacemuseumdaily.common.utils.track1
import com.solroro.thepalacemuseumdaily.from20221129.findPreference
import com.solroro.thepalacemuseumdaily.from20221129.lastClickTime
import com.solroro.thepalacemuseumdaily.from20221129.putPreference
import com.solroro.thepalacemuseumdaily.login
import com.ly.common.base.BaseFrameView
import com.nineoldandroids.animation.Animator
import com.nineoldandroids.animation.AnimatorSet
import com.nineoldandroids.animation.ObjectAnimator
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.umeng.analytics.MobclickAgent
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import org.xutils.ex.DbException
import org.xutils.x
import kotlin.math.cos
import kotlin.math.sin

class SetMenuView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defInt: Int = 0) : BaseFrameView(context, attributeSet, defInt), View.OnClickListener, NotificationManagerCustom.NotificationCountChangedListener {

    /**
     * Inflated with no parent, then added as this view's only direct child in init. Every later
     * findViewById either goes through mView or through this view, which works only after that
     * addView.
     */
    private val mView = View.inflate(context, R.layout.layout_menu, null)
    /**
     * Tapping the background behaves like back. Its root view's ViewTreeObserver is where the
     * layout listener is added and later removed.
     */
    private var mBgView: View? = null

    private var mMenuAll: ImageView? = null
    private var mMenuTopic: ImageView? = null
    private var mMenuCollect: ImageView? = null
    private var mMenuSetting: ImageView? = null
    private var mIconNotification: ImageView? = null

    private var mMenuSettingSound: ImageView? = null
    private var mMenuSettingTheme: ImageView? = null
    private var mMenuSettingSync: ImageView? = null
    private var mMenuSettingCache: ImageView? = null
    private var mMenuSettingAbout: ImageView? = null
    private var mMenuSettingIcon: ImageView? = null
    private var rlQuestion : RelativeLayout? = null
    private var frDiaocha : View? = null
    /**
     * Tapping this hides rlQuestion and frDiaocha and shows mBgView again.
     */
    private var allDataCloseIv:View? = null
    private var ivSmallBellf:ImageView? = null

    /**
     * Created once on the first cache tap and reused. Each tap gives it a fresh custom view,
     * though.
     */
    private var mClearImageDialogBuilder: NiftyDialogBuilder? = null
    /**
     * Kept so removeSelf can unregister the same listener instance that initView added.
     */
    private var mGlobalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    /**
     * True from confirming the cache clear until the work thread posts back to the UI thread.
     * While it is set, clicks and back are ignored and a second confirm does nothing.
     */
    private var mDoingClean = false
    /**
     * Set when the exit fade starts and cleared in finish. It blocks clicks and back during the
     * fade.
     */
    private var mDoingFinish = false
    /**
     * Mirrors attachment: set by addSelf2View, cleared by removeSelf, read through addSelf().
     */
    private var addSelf = false

    private var mGuideMenuTheme: GuideMenuThemeView? = null
    private var flFeedbackGuide:FrameLayout? = null
    private var ivIKnow:ImageView? = null
    private var ivFeedback:ImageView? = null
    private var ivBg:ImageView? = null
    private var rlRoot:RelativeLayout? = null
    private var tvAgree:TextView? = null

    /**
     * The listener is called after each theme tap, once ThemeController has moved to its next
     * state.
     */
    fun setChange(mChange: DayNightChange) {
        this.mChange = mChange
    }

    private var mChange: DayNightChange? = null

    /**
     * The cast means the context must be an Activity. The view is added to android.R.id.content,
     * so it covers the activity's content. rlRoot fades in, and the staggered show sequence starts
     * at once.
     */
    override fun addSelf2View(): BaseFrameView {
        (((getContext())) as Activity).window.decorView.findViewById<ViewGroup>(android.R.id.content).addView(this)
        rlRoot?.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_in))
        addSelf = true
        showAnimation()
        return this
    }

    /**
     * The listener is removed before super.removeSelf, while mBgView is still attached and
     * rootView still resolves to the window's root, whose observer holds it.
     */
    override fun removeSelf() {
        mBgView?.rootView?.viewTreeObserver?.removeOnGlobalLayoutListener(mGlobalLayoutListener)
        super.removeSelf()
        addSelf = false
        // The callback runs after the flag is cleared, so addSelf() already reports false inside
        // it.
        mCallBack?.remove()
    }

    private var mCallBack:RemoveCallback? = null

    /**
     * Only one callback is held; a later call replaces the earlier one.
     */
    fun setRemoveCallback(mCallBack:RemoveCallback){
        this.mCallBack = mCallBack
    }

    /**
     * Returns true only between addSelf2View and the next removeSelf.
     */
    fun addSelf(): Boolean {
        return addSelf
    }

    /**
     * mView must be added before initView, because initGuide and cleanCache look views up through
     * this view rather than through mView. The ThemeChangedEvent posted here with false is paired
     * with the one posted with true in finish. The feedback guide stays visible on every
     * construction until ivIKnow stores FEEDBACK_GUIDE as true.
     */
    init {
        addView(mView)
        initView()
        EventBus.getDefault().post(ThemeController.ThemeChangedEvent(1000, false))
        //初始化反馈引导页
        if (!findPreference("FEEDBACK_GUIDE", false)){
            flFeedbackGuide!!.visibility=View.VISIBLE
        }
    }

    /**
     * Kotlin runs property initializers and init blocks in textual order. While init runs, the
     * fields from here down and the five location arrays are still unset. initView only captures
     * them inside the layout listener, which fires later; anything initView reads directly must be
     * declared above init.
     */
    private var mSettingOpened: Boolean = false
    /**
     * Starts true, so taps are ignored until the show sequence clears it at its 800 ms step.
     */
    private var mDoingAnimate = true
    /**
     * Centre of the setting icon in its parent's coordinates. The layout listener recomputes it on
     * every pass.
     */
    private var mSettingCenterX: Int = 0
    private var mSettingCenterY: Int = 0
    /**
     * Both scales apply to mMenuSetting's height. Example: height 200 px at density 3 gives an
     * icon height of 110 px and a bottom margin of 62 + 60 = 122 px.
     */
    private val marginBottomScale = 0.31f//距离底部高度
    private val heightScale = 0.55f
    /**
     * Radius of the fan half circle. On a 1080 px wide screen it is 360 px.
     */
    private val mSettingRadius: Int = AppInfo.SCREEN_WIDTH / 3

    //初始化布局
    private fun initView() {
        mIconNotification = mView.findViewById(R.id.layout_menu_notification)
        mBgView = mView.findViewById(R.id.layout_menu_bg)
        mMenuAll = mView.findViewById(R.id.layout_menu_all)
        mMenuTopic = mView.findViewById(R.id.layout_menu_topic)
        mMenuCollect = mView.findViewById(R.id.layout_menu_collect)
        mMenuSetting = mView.findViewById(R.id.layout_menu_setting_txt)
        mMenuSettingIcon = mView.findViewById(R.id.layout_menu_setting_icon)
        mMenuSettingSound = mView.findViewById(R.id.layout_menu_setting_sound_icon)
        mMenuSettingTheme = mView.findViewById(R.id.layout_menu_setting_theme_icon)
        mMenuSettingSync = mView.findViewById(R.id.layout_menu_setting_sync_icon)
        mMenuSettingCache = mView.findViewById(R.id.layout_menu_setting_cache_icon)
        mMenuSettingAbout = mView.findViewById(R.id.layout_menu_setting_about_icon)
        rlQuestion  =mView.findViewById(R.id.rl_question)
        allDataCloseIv = mView.findViewById(R.id.all_data_close_iv)
        ivSmallBellf = mView.findViewById(R.id.iv_small_bell)//铃铛
         frDiaocha  = mView.findViewById(R.id.fr_diaocha)
        flFeedbackGuide = mView.findViewById(R.id.flFeedbackGuide)
        ivIKnow = mView.findViewById(R.id.ivIKnow)
        ivFeedback = mView.findViewById(R.id.ivFeedback)
        ivBg = mView.findViewById(R.id.iv_bg)
        rlRoot = mView.findViewById(R.id.rl_root)
        tvAgree = mView.findViewById(R.id.tvAgree)
        // Every clickable child shares one listener; onClick tells them apart by view id.
        mBgView?.setOnClickListener(this)
        mMenuAll?.setOnClickListener(this)
        mMenuTopic?.setOnClickListener(this)
        mMenuCollect?.setOnClickListener(this)
        mMenuSetting?.setOnClickListener(this)
        mMenuSettingIcon?.setOnClickListener(this)

        mMenuSettingSound?.setOnClickListener(this)
        mMenuSettingTheme?.setOnClickListener(this)
        mMenuSettingSync?.setOnClickListener(this)
        mMenuSettingCache?.setOnClickListener(this)
        mMenuSettingAbout?.setOnClickListener(this)
        allDataCloseIv?.setOnClickListener(this)
        ivSmallBellf?.setOnClickListener(this)
        frDiaocha?.setOnClickListener(this)
        // The !! calls require these three views to exist in R.layout.layout_menu; a missing one
        // throws during construction.
        ivIKnow!!.setOnClickListener(this)
        ivFeedback!!.setOnClickListener(this)
        tvAgree!!.setOnClickListener(this)

        // Everything that showAnimation or openSetting fades in starts fully transparent.
        mMenuTopic?.alpha = 0f
        mMenuAll?.alpha = 0f
        mMenuCollect?.alpha = 0f
        mMenuSetting?.alpha = 0f
        mMenuSettingIcon?.alpha = 0f
        mMenuSettingSound?.alpha = 0f
        mMenuSettingTheme?.alpha = 0f
        mMenuSettingSync?.alpha = 0f
        mMenuSettingCache?.alpha = 0f
        mMenuSettingAbout?.alpha = 0f
        ivFeedback?.alpha = 0f
        tvAgree!!.alpha = 0f
        tvAgree!!.typeface = TypefaceUtil.TYPEFACE_HYXinRenWenSongW

        // Runs on every global layout pass, not once. Each pass sizes the setting icon from the
        // text view's current height and recomputes the fan centre and the five target points, so
        // the points follow any later relayout.
        mGlobalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            val measuredHeight = mMenuSetting!!.height
            val layoutParams = mMenuSettingIcon?.layoutParams as RelativeLayout.LayoutParams
            val height = (measuredHeight * heightScale).toInt()
            val bottomMargin = (measuredHeight * marginBottomScale + AppInfo.SCREEN_DENSITY * 20).toInt()
            // Set only on a change: new layout params ask for another layout pass, every frame.
            if (layoutParams.height != height || layoutParams.bottomMargin != bottomMargin) {
                layoutParams.height = height
                layoutParams.bottomMargin = bottomMargin
                mMenuSettingIcon?.layoutParams = layoutParams
            }

            // The centre comes from left and top, so it is in the icon's parent coordinates, as
            // are the five points derived from it.
            mSettingCenterX = mMenuSettingIcon!!.left + mMenuSettingIcon!!.width / 2
            mSettingCenterY = mMenuSettingIcon!!.top + mMenuSettingIcon!!.height / 2

            // Subtracting r·cos and r·sin for angles 0, π/4, π/2, 3π/4 and π places the points on
            // the upper half circle from left to right. With centre (540, 1500) and r = 360 they
            // are: sound (180, 1500), theme (285.4, 1245.4), sync (540, 1140), cache (794.6,
            // 1245.4), about (900, 1500).
            soundIconLocation[0] = (mSettingCenterX - mSettingRadius * cos(0.0)).toFloat()
            soundIconLocation[1] = (mSettingCenterY - mSettingRadius * sin(0.0)).toFloat()

            themeIconLocation[0] = (mSettingCenterX - mSettingRadius * cos(Math.PI / 4)).toFloat()
            themeIconLocation[1] = (mSettingCenterY - mSettingRadius * sin(Math.PI / 4)).toFloat()

            syncIconLocation[0] = (mSettingCenterX - mSettingRadius * cos(Math.PI / 2)).toFloat()
            syncIconLocation[1] = (mSettingCenterY - mSettingRadius * sin(Math.PI / 2)).toFloat()

            cacheIconLocation[0] = (mSettingCenterX - mSettingRadius * cos(Math.PI * 3 / 4)).toFloat()
            cacheIconLocation[1] = (mSettingCenterY - mSettingRadius * sin(Math.PI * 3 / 4)).toFloat()

            aboutIconLocation[0] = (mSettingCenterX - mSettingRadius * cos(Math.PI)).toFloat()
            aboutIconLocation[1] = (mSettingCenterY - mSettingRadius * sin(Math.PI)).toFloat()
        }
        // Registered on the root view's observer, so it follows layout passes of the whole tree,
        // not only of this view.
        mBgView?.rootView?.viewTreeObserver?.addOnGlobalLayoutListener(mGlobalLayoutListener)

        // Both icons are drawn from the current global sound flag and theme state before anything
        // is shown.
        resetSoundIco()
        resetThemeState()

        initNotification()

        initGuide()
    }
    //初始化白天黑夜切换引导图
    private fun initGuide() {
        // The lookup goes through this view, not mView; it finds the guide only because mView was
        // added in init.
        mGuideMenuTheme = findViewById(R.id.layout_menu_guide)
    }
//初始化通知
    private fun initNotification() {
        //添加通知监听
        NotificationManagerCustom.get().addNotificationCountChangedListener(this)
        //加载通知数量
        NotificationManagerCustom.get().loadNotificationCount()
        initNotificationIco()
        mIconNotification!!.setOnClickListener(this)
    }

    //根据通知的有无 新消息设置通知ico 是否显示小白点
    private fun initNotificationIco() {
        // With no notifications the bell is hidden and no fade is scheduled. Otherwise an unread
        // count chooses the animated bell and starts it, while no unread chooses the static frame.
        // Either way the bell becomes visible after 200 ms and fades in over 400 ms.
        if (!NotificationManagerCustom.get().hasNotification()) {
            mIconNotification!!.visibility = View.GONE
            return
        }
        //获取未读通知数量
        if (!NotificationManagerCustom.get().hasUnreadNotification()) {
            mIconNotification!!.setImageResource(R.drawable.ico_bell_animation1)
        } else {
            mIconNotification!!.setImageResource(R.drawable.ico_bell_animation)
            val drawable = mIconNotification!!.drawable as AnimationDrawable
            drawable.start()
        }
        //延迟显示并执行动画
        org.xutils.x.task().postDelayed({
            mIconNotification!!.visibility = View.VISIBLE
            ObjectAnimator.ofFloat(mIconNotification, "alpha", 0f, 1f).setDuration(400).start()
        }, 200)
    }

    /**
     * Each array holds x at index 0 and y at index 1. The layout listener fills them; openSetting,
     * closeSetting and the day/night guide read them.
     */
    private val soundIconLocation = FloatArray(2)//声音
    private val themeIconLocation = FloatArray(2)//主题
    private val syncIconLocation = FloatArray(2)//同步
    private val cacheIconLocation = FloatArray(2)//缓存
    private val aboutIconLocation = FloatArray(2)//关于

    /**
     * Timeline from the call: ivFeedback jumps up by its own height at once, becomes opaque at 200
     * ms and drops back with a small bounce. Topic, all and collect fade in at 200, 400 and 600
     * ms, and the setting text and icon fade in together at 800 ms. mDoingAnimate is cleared when
     * that last fade starts, not when it ends.
     */
    private fun showAnimation() {
        // ivfeedback
        val pvhY = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0f, -ivFeedback!!.height * 1f)
        android.animation.ObjectAnimator.ofPropertyValuesHolder(ivFeedback, pvhY).setDuration(0).start()
        postDelayed({ ivFeedback?.alpha=1f
        }, 200)
        org.xutils.x.task().postDelayed({
            ObjectAnimator.ofFloat(mMenuTopic, "alpha", 0f, 1f).setDuration(400).start() }, 200)
        org.xutils.x.task().postDelayed({
            ObjectAnimator.ofFloat(mMenuAll, "alpha", 0f, 1f).setDuration(400).start() }, 400)
        org.xutils.x.task().postDelayed({
            ObjectAnimator.ofFloat(mMenuCollect, "alpha", 0f, 1f).setDuration(400).start() }, 600)
        org.xutils.x.task().postDelayed({
            val animatorSet = AnimatorSet()
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(mMenuSetting, "alpha", 0f, 1f),
                    ObjectAnimator.ofFloat(mMenuSettingIcon, "alpha", 0f, 1f)
            )
            animatorSet.setDuration(400).start()
            mDoingAnimate = false
        }, 800)

        // ivfeedback
        org.xutils.x.task().postDelayed({
            // Keyframes over 1000 ms: with a 100 px tall view, translationY goes −100 → 0 → −7 →
            // 0.
            val pvhY = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, -ivFeedback!!.height * 1f,0f,-ivFeedback!!.height*0.07f,0f)
            android.animation.ObjectAnimator.ofPropertyValuesHolder(ivFeedback, pvhY).setDuration(1000).start()
        }, 200)
    }

    override fun onClick(v: View) {
        // While any busy flag is set, a tap does nothing except the tracking call. Every exit from
        // onClick makes exactly one trackViewOnClick call.
        if (mDoingAnimate || mDoingClean || mDoingFinish) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
            return
        }
        when (v.id) {
            R.id.layout_menu_bg -> {
                onBackPressed()
            }
            R.id.layout_menu_all -> {
                // The main buttons (search, topic, collect, notification) ignore taps while the
                // fan is open; the five fan icons below act only while it is open.
                if (mSettingOpened) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    return
                }
                App.playSound(App.mClickSound)
                ActivityManager.start(
                    context as Activity,
                    SearchAction::class.java
                )
                (context as Activity).overridePendingTransition(R.anim.slide_in_from_bottom, 0)
                // The last argument is the analytics label for this function. track1 receives a
                // distinct code per destination: 4 here, 3 for topic, 5 for collect, 6 for
                // settings.
                MobclickAgent.onEvent((context as Activity), "Um_Key_functionName", "搜索")
                track1(4)
            }
            R.id.layout_menu_topic -> {
                if (mSettingOpened) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    return
                }
                App.playSound(App.mClickSound)
                ActivityManager.start(
                    context as Activity,
                    TopicAction::class.java
                )
                (context as Activity).overridePendingTransition(R.anim.slide_in_from_bottom, 0)
                MobclickAgent.onEvent((context as Activity), "Um_Key_functionName", "专题")
                track1(3)
            }
            R.id.layout_menu_collect -> {
                if (mSettingOpened) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    return
                }
                App.playSound(App.mClickSound)
                (context as BaseUmengAction).login {
                    ActivityManager.start(
                        context as Activity,
                        CollectionAction::class.java
                    )
                    (context as Activity).overridePendingTransition(R.anim.slide_in_from_bottom, 0)
                    MobclickAgent.onEvent((context as Activity), "Um_Key_functionName", "收藏")
                    track1(5)
                }
            }
            R.id.layout_menu_setting_txt, R.id.layout_menu_setting_icon -> {
                App.playSound(App.mClickSound)
                // Opening the setting screen is debounced to once per 500 ms through the shared
                // `lastClickTime` timestamp. The transition override and analytics below still run on
                // every tap.
                if (System.currentTimeMillis() - lastClickTime > 500) {
                    lastClickTime = System.currentTimeMillis()
                    context.startActivity<SetActivity>()
                }
                (context as Activity).overridePendingTransition(R.anim.slide_in_from_bottom, 0)
            MobclickAgent.onEvent(
                    (context as Activity),
                    "Um_Key_functionName",
                    "设置"
            )
                track1(6)
            }
            R.id.layout_menu_setting_sound_icon -> {
                if (!mSettingOpened) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    return
                }
                // The global flag is flipped, the icon is redrawn from it, and it is persisted
                // under "alarm_sound" with an immediate commit.
                App.ALARM_SOUND = !App.ALARM_SOUND
                App.playSound(App.mClickSound)
                resetSoundIco()

                SharePreferenceManager.put("alarm_sound", App.ALARM_SOUND)
                SharePreferenceManager.commit()
            }
            R.id.layout_menu_setting_theme_icon -> {
                if (!mSettingOpened) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    return
                }
                App.playSound(App.mClickSound)
                // The theme icon is redrawn from the controller's new state, and only then is the
                // DayNightChange listener told.
                ThemeController.get().changeToNextState()
                resetThemeState()
                mChange?.change()

            }
            R.id.layout_menu_setting_sync_icon -> {
                if (!mSettingOpened) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    return
                }
                App.playSound(App.mClickSound)
                // With no logged-in user, the sync icon leads to the login screen; with one, to
                // the user screen.
                if (App.user == null) {
                    ActivityManager.start(context as Activity, LoginAction::class.java)
                } else {
                    ActivityManager.start(context as Activity, UserAction::class.java)
                }
                (context as Activity).overridePendingTransition(R.anim.slide_in_from_bottom, 0)
            }
            R.id.layout_menu_setting_cache_icon -> {
                if (!mSettingOpened) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    return
                }
                App.playSound(App.mClickSound)
                // The dialog is rebuilt on every tap, so the confirm handler captures the checkbox
                // of the dialog being shown.
                initClearImageDialog()
                mClearImageDialogBuilder!!.show()
            }
            R.id.layout_menu_setting_about_icon -> {
                if (!mSettingOpened) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    return
                }
                App.playSound(App.mClickSound)
                ActivityManager.start(
                    context as Activity,
                    AboutAction::class.java
                )
                (context as Activity).overridePendingTransition(R.anim.slide_in_from_bottom, 0)
            }

            R.id.all_data_close_iv ->{
                rlQuestion!!.visibility = View.GONE
                mBgView!!.visibility = View.VISIBLE
                frDiaocha!!.visibility= View.GONE
            }
            R.id.ivIKnow ->{
                // Storing true keeps the feedback guide hidden on every later construction, as the
                // check in init reads this key.
                putPreference("FEEDBACK_GUIDE", true)
                flFeedbackGuide!!.visibility=View.GONE
            }
            R.id.ivFeedback ->{
                toFeedback()
            }
            R.id.tvAgree ->{
                toAgree()
            }
            R.id.layout_menu_notification ->{
                if (mSettingOpened) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    return
                }
                App.playSound(App.mClickSound)
                ActivityManager.start(context as Activity, NotificationAction::class.java)
                (context as Activity).overridePendingTransition(R.anim.slide_in_from_bottom, 0)
            }
        }
    SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    private fun toFeedback() {
        // The open-fan check repeats the one applied to the other main buttons. Tracking stays in
        // onClick, which calls this method.
        if (mSettingOpened) {
            return
        }
        App.playSound(App.mClickSound)
        val toFeedback = Intent()
        toFeedback.setClass(context as Activity, CreateFeedback::class.java)
        (context as Activity).startActivity(toFeedback)
    }

    private fun toAgree() {
        val intent = Intent()
        intent.setClass(context as Activity, UserProtocolAction::class.java)
        (context as Activity).startActivity(intent)
    }

    /**
     * The icon follows App.ALARM_SOUND, which the sound icon toggles.
     */
    private fun resetSoundIco() {
        if (App.ALARM_SOUND) {
            mMenuSettingSound!!.setImageResource(R.drawable.ico_menu_sound_on)
        } else {
            mMenuSettingSound!!.setImageResource(R.drawable.ico_menu_sound_off)
        }
    }

    /**
     * Each of the three ThemeController states has its own icon.
     */
    private fun resetThemeState() {
        when (ThemeController.get().state) {
            ThemeController.State.AUTO -> {
                mMenuSettingTheme!!.setImageResource(R.drawable.ico_menu_theme_state_auto)
            }
            ThemeController.State.WHITE -> {
                mMenuSettingTheme!!.setImageResource(R.drawable.ico_menu_theme_state_white)
            }
            ThemeController.State.DARK -> {
                mMenuSettingTheme!!.setImageResource(R.drawable.ico_menu_theme_state_dark)
            }
        }
    }

    //打开/闭合设置 开关
    private fun onSettingClick() {
        // Flips the flag first, so openSetting and closeSetting run with mSettingOpened already
        // set to the new state.
        mSettingOpened = !mSettingOpened
        if (mSettingOpened) {
            openSetting()
        } else {
            closeSetting()
        }
    }

    private fun openSetting() {
        // Input stays blocked until the about animation's update listener passes its halfway
        // point.
        mDoingAnimate = true
        tvAgree!!.visibility = View.VISIBLE
        val animSet = AnimatorSet()
        // Main buttons dim to 0.8 and the feedback button to 0.1 over 300 ms, while tvAgree
        // appears.
        animSet.playTogether(
                ObjectAnimator.ofFloat(mMenuAll, "alpha", 1f, 0.8f),
                ObjectAnimator.ofFloat(mMenuTopic, "alpha", 1f, 0.8f),
                ObjectAnimator.ofFloat(mMenuCollect, "alpha", 1f, 0.8f),
                ObjectAnimator.ofFloat(ivFeedback, "alpha", 1f, 0.1f),
                ObjectAnimator.ofFloat(tvAgree, "alpha", 1f, 0.8f)
        )
        animSet.duration = 300
        animSet.start()

        val rotationAnim = ObjectAnimator.ofFloat(mMenuSettingIcon, "rotation", 0f, 70f).setDuration(300)
        rotationAnim.interpolator = AccelerateInterpolator()
        rotationAnim.start()

        // Each path runs straight from the fan centre to that icon's point on the half circle,
        // using the values the layout listener last computed.
        val pathSound = Path()
        pathSound.moveTo(mSettingCenterX.toFloat(), mSettingCenterY.toFloat())
        pathSound.lineTo(soundIconLocation[0], soundIconLocation[1])

        val pathTheme = Path()
        pathTheme.moveTo(mSettingCenterX.toFloat(), mSettingCenterY.toFloat())
        pathTheme.lineTo(themeIconLocation[0], themeIconLocation[1])

        val pathSync = Path()
        pathSync.moveTo(mSettingCenterX.toFloat(), mSettingCenterY.toFloat())
        pathSync.lineTo(syncIconLocation[0], syncIconLocation[1])

        val pathCache = Path()
        pathCache.moveTo(mSettingCenterX.toFloat(), mSettingCenterY.toFloat())
        pathCache.lineTo(cacheIconLocation[0], cacheIconLocation[1])

        val pathAbout = Path()
        pathAbout.moveTo(mSettingCenterX.toFloat(), mSettingCenterY.toFloat())
        pathAbout.lineTo(aboutIconLocation[0], aboutIconLocation[1])

        PathAnim.create(pathSound).anim(mMenuSettingSound).setDuration(300).setInterpolator(AccelerateInterpolator()).start()
        PathAnim.create(pathTheme).anim(mMenuSettingTheme).setDuration(300).setInterpolator(AccelerateInterpolator()).start()
        PathAnim.create(pathSync).anim(mMenuSettingSync).setDuration(300).setInterpolator(AccelerateInterpolator()).start()
        PathAnim.create(pathCache).anim(mMenuSettingCache).setDuration(300).setInterpolator(AccelerateInterpolator()).start()
        // Only the about animation carries the update listener, and it drives the alpha of all
        // five icons together. From half the fraction onward, on each frame, it swaps in the
        // blurred main icons, hides the bell and unblocks input.
        PathAnim.create(pathAbout).anim(mMenuSettingAbout).setDuration(300).setInterpolator(AccelerateInterpolator()).addUpdateListener { animation ->
            val f = animation.animatedFraction
            mMenuSettingSound!!.alpha = f
            mMenuSettingTheme!!.alpha = f
            mMenuSettingSync!!.alpha = f
            mMenuSettingCache!!.alpha = f
            mMenuSettingAbout!!.alpha = f
            if (f >= 0.5) {
                mMenuAll!!.setImageResource(R.drawable.ico_menu_all_blur)
                mMenuTopic!!.setImageResource(R.drawable.ico_menu_topic_blur)
                mMenuCollect!!.setImageResource(R.drawable.ico_menu_collect_blur)
                mIconNotification!!.visibility = View.INVISIBLE
                mDoingAnimate = false
            }
        }.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                //引导
                if (!findPreference("DAY_NIGHT_GUIDE", false)) {
                    // The day/night guide is centred on themeIconLocation, the theme icon's final
                    // position, with an 80 dp radius. It is repeated in onAnimationCancel so the
                    // guide still appears when the animation is cancelled.
                    mGuideMenuTheme!!.setMaskCenterAndRadius(themeIconLocation[0], themeIconLocation[1], DisplayUtil.dp2px(80f))
                    mGuideMenuTheme!!.show()
                }
            }

            override fun onAnimationCancel(animation: Animator) {
                //引导
                if (!findPreference("DAY_NIGHT_GUIDE", false)) {
                    mGuideMenuTheme!!.setMaskCenterAndRadius(themeIconLocation[0], themeIconLocation[1], DisplayUtil.dp2px(80f))
                    mGuideMenuTheme!!.show()
                }
            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        }).start()
    }

    private fun closeSetting() {
        // This mirrors openSetting: tvAgree disappears at once, the icon rotates back from 70° to
        // 0°, and the five paths run from each point back to the centre.
        mDoingAnimate = true
        tvAgree!!.visibility = View.GONE
        val animSet = AnimatorSet()
        animSet.playTogether(
                ObjectAnimator.ofFloat(mMenuAll, "alpha", 0.8f, 1f),
                ObjectAnimator.ofFloat(mMenuTopic, "alpha", 0.8f, 1f),
                ObjectAnimator.ofFloat(mMenuCollect, "alpha", 0.8f, 1f),
                ObjectAnimator.ofFloat(ivFeedback, "alpha", 0.1f, 1f),
                ObjectAnimator.ofFloat(tvAgree, "alpha", 0.8f, 1f)
        )
        animSet.duration = 300
        animSet.start()

        val rotationAnim = ObjectAnimator.ofFloat(mMenuSettingIcon, "rotation", 70f, 0f).setDuration(300)
        rotationAnim.interpolator = AccelerateInterpolator()
        rotationAnim.start()

        val pathSound = Path()
        pathSound.moveTo(soundIconLocation[0], soundIconLocation[1])
        pathSound.lineTo(mSettingCenterX.toFloat(), mSettingCenterY.toFloat())

        val pathTheme = Path()
        pathTheme.moveTo(themeIconLocation[0], themeIconLocation[1])
        pathTheme.lineTo(mSettingCenterX.toFloat(), mSettingCenterY.toFloat())

        val pathSync = Path()
        pathSync.moveTo(syncIconLocation[0], syncIconLocation[1])
        pathSync.lineTo(mSettingCenterX.toFloat(), mSettingCenterY.toFloat())

        val pathCache = Path()
        pathCache.moveTo(cacheIconLocation[0], cacheIconLocation[1])
        pathCache.lineTo(mSettingCenterX.toFloat(), mSettingCenterY.toFloat())

        val pathAbout = Path()
        pathAbout.moveTo(aboutIconLocation[0], aboutIconLocation[1])
        pathAbout.lineTo(mSettingCenterX.toFloat(), mSettingCenterY.toFloat())

        PathAnim.create(pathSound).anim(mMenuSettingSound).setDuration(300).setInterpolator(AccelerateInterpolator()).start()
        PathAnim.create(pathTheme).anim(mMenuSettingTheme).setDuration(300).setInterpolator(AccelerateInterpolator()).start()
        PathAnim.create(pathSync).anim(mMenuSettingSync).setDuration(300).setInterpolator(AccelerateInterpolator()).start()
        PathAnim.create(pathCache).anim(mMenuSettingCache).setDuration(300).setInterpolator(AccelerateInterpolator()).start()
        PathAnim.create(pathAbout).anim(mMenuSettingAbout).setDuration(300).setInterpolator(AccelerateInterpolator()).addUpdateListener { animation ->
            val f = 1 - animation.animatedFraction
            mMenuSettingSound!!.alpha = f
            mMenuSettingTheme!!.alpha = f
            mMenuSettingSync!!.alpha = f
            mMenuSettingCache!!.alpha = f
            mMenuSettingAbout!!.alpha = f
            if (f <= 0.5) {
                mMenuAll!!.setImageResource(R.drawable.ic_search)
                mMenuTopic!!.setImageResource(R.drawable.ico_menu_topic)
                mMenuCollect!!.setImageResource(R.drawable.ico_menu_collect)
                initNotificationIco()
                mDoingAnimate = false
            }
        }.start()


    }

    //初始化提示框
    private fun initClearImageDialog() {
        // Built lazily against the Activity on first use and kept for later taps.
        if (mClearImageDialogBuilder == null) {
            mClearImageDialogBuilder = NiftyDialogBuilder.getInstance(context as Activity)
        }
        val typeface = TypefaceUtil.TYPEFACE_FZ
        val customView = LayoutInflater.from(context as Activity).inflate(R.layout.item_clear_cache, null)
        val title: TextView? = customView.findViewById(R.id.item_clear_cache_tv)
        title!!.typeface = typeface
        val checkbox = customView.findViewById<View>(R.id.item_clear_cache_checkbox) as CheckBox

        // The dialog background colour has alpha 0, so only the inflated custom view is visible.
        mClearImageDialogBuilder!!
                .withTitle(null)
                .withDialogColor(0x00FFFFFF)
                .withMessage(null)
                .setCustomView(customView, context as Activity)
                .isCancelableOnTouchOutside(true)
                .withDuration(300)
                .withEffect(Effectstype.Fadein).withButton1TextFace((context as Activity).getString(R.string.confirm_clear), typeface).withButton1TextSize(20)
                .withButtonDrawable(R.drawable.btn_yellow_selector)
                .setButton1Click { v ->
                    if (!mDoingClean) {
                        // The overlay circle and progress bar show at once and the completed mark
                        // is hidden. The clear then runs on a work thread, and the dialog is
                        // dismissed whether or not a clear was started.
                        mDoingClean = true
                        findViewById<View>(R.id.layout_menu_circle).visibility = View.VISIBLE
                        findViewById<View>(R.id.layout_menu_progressbar).visibility = View.VISIBLE
                        findViewById<View>(R.id.layout_menu_completed).visibility = View.GONE
                        ThreadScheduler.get().runOnWorkThread { this@SetMenuView.cleanCache(checkbox) }
                    }
                    mClearImageDialogBuilder!!.dismiss()
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }
                .setButton2Click { v ->
                    mClearImageDialogBuilder!!.dismiss()
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }
    }

    /**
     * Runs on the work thread started by the dialog's confirm button. It clears the xUtils image
     * disk and memory caches, the app caches, and the downloads, then calls
     * App.retrieveImageFromAssets. A DbException from the download step is printed and the steps
     * after it still run.
     */
    private fun cleanCache(checkBox: CheckBox) {
        //清除缓存
        org.xutils.x.image().clearCacheFiles()
        org.xutils.x.image().clearMemCache()
        Tools.clearAllCache(context as Activity)
        try {
            // The argument is the negation of the checkbox: a ticked box passes false.
            DownloadManager.getInstance().removeAllDownload(!checkBox.isChecked)
        } catch (e: DbException) {
            e.printStackTrace()
        }

        App.retrieveImageFromAssets()
        // Back on the UI thread, mDoingClean is cleared first so input works again. The completed
        // mark replaces the progress bar, the circle hides 1200 ms later, and "clear_cache_action"
        // is broadcast.
        ThreadScheduler.get().runOnUiThread {
            mDoingClean = false
            findViewById<View>(R.id.layout_menu_progressbar).visibility = View.GONE
            findViewById<View>(R.id.layout_menu_completed).visibility = View.VISIBLE
            mIconNotification!!.postDelayed({ findViewById<View>(R.id.layout_menu_circle).visibility = View.GONE }, 1200)
            (context as Activity).sendBroadcast(Intent("clear_cache_action"))
        }
    }

    //关闭菜单时需 先关闭Setting
    fun onBackPressed() {
        //如果 白天黑夜引导显示
        if (!findPreference("DAY_NIGHT_GUIDE", false)){
            if (mGuideMenuTheme!!.visibility==View.VISIBLE){
                return
            }
        }
        if (mDoingAnimate || mDoingClean || mDoingFinish) {
            return
        }
        if (mSettingOpened) {
            mSettingOpened = false
            closeSetting()
            return
        }
        // From here, exit is one-way: mDoingFinish blocks further input, and the seven views fade
        // to 0 over 300 ms.
        mDoingFinish = true
        App.playSound(App.mBackSound)
        val animSet = AnimatorSet()
        animSet.playTogether(
                ObjectAnimator.ofFloat(mIconNotification, "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(mMenuAll, "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(mMenuTopic, "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(mMenuCollect, "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(mMenuSetting, "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(mMenuSettingIcon, "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(ivFeedback, "alpha", 1f, 0f)
        )
        animSet.duration = 300
        animSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            // finish runs only when the fade ends; the cancel callback does nothing.
            override fun onAnimationEnd(animation: Animator) {
                finish()
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })
        animSet.start()
    }

    fun finish() {
        // Posts the counterpart of the event posted in init, clears the exit flag and drops the
        // notification listener. removeSelf then unregisters the layout listener and notifies
        // RemoveCallback.
        EventBus.getDefault().post(ThemeController.ThemeChangedEvent(1000, true))
        mDoingFinish = false
        NotificationManagerCustom.get().removeNotificationCountChangeListener(this)
        (context as Activity).overridePendingTransition(0, 0)
        removeSelf()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Re-registers the notification listener on every attach; onDetachedFromWindow removes it
        // on every detach.
        NotificationManagerCustom.get().addNotificationCountChangedListener(this)
    }

    override fun onDetachedFromWindow() {
        NotificationManagerCustom.get().removeNotificationCountChangeListener(this)
        super.onDetachedFromWindow()
    }

    /**
     * Both count callbacks redraw the bell the same way, including the delayed fade-in.
     */
    override fun onNotificationCountChanged() {
        initNotificationIco()
    }

    override fun onUnreadCountChanged() {
        initNotificationIco()
    }
    /**
     * Called at the end of every removeSelf.
     */
    interface RemoveCallback{
        fun remove()
    }

    /**
     * Called after each theme tap on the fan.
     */
    interface DayNightChange{
        fun change()
    }

}
