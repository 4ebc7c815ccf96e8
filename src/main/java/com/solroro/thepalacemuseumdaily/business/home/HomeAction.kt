/*
 * Hosts the home screen: a side drawer that shows tomorrow's item name, a main pager fragment and
 * an inner detail fragment stacked in two containers, plus a startup update check and audio URL
 * caching. showContent and hideContent swap the two fragments with animations, and mDoingAnimation
 * blocks back presses and new swaps until a sequence ends. Showing content waits for two
 * independent signals, the inner fragment's image load and the pager's cover animation, and
 * hideViewPagerFragment hides the pager only once both flags are set. Permission results are
 * routed by request code to the update download or to one of the fragments' share pages.
 */
package com.solroro.thepalacemuseumdaily.business.home

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evlalor.common.manager.SharePreferenceManager
import com.evlalor.common.utils.AppInfo
import com.obvotra.AppHttpUtil
import com.obvotra.DownloadCallback
import com.obvotra.UpdateBean
import com.solroro.thepalacemuseumdaily.App
import com.solroro.thepalacemuseumdaily.R
import com.solroro.thepalacemuseumdaily.base.BaseUmengAction
import com.solroro.thepalacemuseumdaily.business.home.fragment.InnerFragment
import com.solroro.thepalacemuseumdaily.business.home.fragment.MainFragment
import com.solroro.thepalacemuseumdaily.common.api.Api
import com.solroro.thepalacemuseumdaily.common.download.DownloadManager
import com.solroro.thepalacemuseumdaily.common.utils.NotificationManagerCustom
import com.solroro.thepalacemuseumdaily.common.utils.ThemeController
import com.solroro.thepalacemuseumdaily.common.utils.TypefaceUtil
import com.solroro.thepalacemuseumdaily.common.utils.track2
import com.solroro.thepalacemuseumdaily.common.widget.MSToast
import com.solroro.thepalacemuseumdaily.from20221129.okgo.Post
import com.solroro.thepalacemuseumdaily.model.bean.Audio
import com.solroro.thepalacemuseumdaily.model.bean.MainData
import com.solroro.thepalacemuseumdaily.model.bean.Tomorrow
import com.umeng.socialize.UMShareAPI
import com.vector.update_app.UpdateAppBean
import com.vector.update_app.UpdateAppManager
import com.vector.update_app.UpdateCallback
import com.vector.update_app.utils.AppUpdateUtils
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import net.simonvt.menudrawer.MenuDrawer
import net.simonvt.menudrawer.Position
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class HomeAction : BaseUmengAction() {
    /**
     * Main-thread handler used to post or delay fragment steps after animations finish.
     */
    private val mHandler = Handler()
    private var mMenuDrawer: MenuDrawer? = null

    private var mViewPagerFragment: MainFragment? = null
    private var mInnerFragment: InnerFragment? = null

    /**
     * Set by the inner fragment's load callback; one of the two flags checked in
     * alreadyShowContent.
     */
    private var mLoadImageFinished = false
    /**
     * Set when the pager's cover-hiding animation finishes; the other flag checked in
     * alreadyShowContent.
     */
    private var mHideCoverAnimCompleted = false
    /**
     * Time of the last back press that showed the exit toast; a second press within 1500 ms
     * leaves.
     */
    private var mLastPressBackTime: Long = 0

    /**
     * True from the start of a show or hide sequence until it ends; onBackPressed, showContent and
     * hideContent refuse to act while it is set.
     */
    var mDoingAnimation = false

    /**
     * The image load may finish before or after the cover animation, so this only records its flag
     * and lets hideViewPagerFragment decide whether both are done.
     */
    private val mLoadImageCallback = object : InnerFragment.LoadCallback {
        override fun onLoadFinished() {
            mLoadImageFinished = true
            hideViewPagerFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
    }

    override fun onNotchCreate(activity: Activity) {
        super.onNotchCreate(activity)
        mInnerFragment?.setNotchCreate(true)
    }

    fun initView() {
        initMenuDrawer()
        loadTomorrow()
        getAudio()
        // A missing "date" extra becomes an empty string, which is passed to MainFragment
        // unchanged.
        val date = intent.getStringExtra("date")?.toString() ?: ""
        mViewPagerFragment = MainFragment(date)
        mInnerFragment = InnerFragment().apply {
            setLoadCallback(mLoadImageCallback)
        }
        // Both fragments are placed at once; the inner one starts hidden so only the pager is
        // visible until showContent.
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.layout_home_container, mViewPagerFragment!!)
            replace(R.id.layout_inner_container, mInnerFragment!!)
            hide(mInnerFragment!!)
            commitAllowingStateLoss()
        }

        NotificationManagerCustom.get().loadNotificationCount()

        // updateCallback is lateinit and must be assigned before the builder below calls
        // checkNewApp with it.
        updateCallback = object : UpdateCallback() {
            override fun hasNewApp(updateApp: UpdateAppBean, updateAppManager: UpdateAppManager) {
                val versionCode = AppUpdateUtils.getVersionCode(this@HomeAction)
                val newVersionCode = (updateApp as UpdateBean).newVersionCode?.toInt()
                val versionName = AppUpdateUtils.getVersionName(this@HomeAction)
                val newVersion = updateApp.getNewVersion()
                Log.d("UpdateCallback11111","$versionCode:$newVersionCode:$versionName:$newVersion")
                // Prompts only when the installed code is lower and the version name differs, e.g.
                // installed 10 "3.4" against server 11 "3.5" shows the dialog, while 11 against 11
                // does not.
                if (TextUtils.isEmpty(versionName)|| TextUtils.isEmpty(newVersion)) return
                if ((versionCode < newVersionCode!!) && (versionName != newVersion)) {
                    Log.d("UpdateCallback*2****","$versionCode:$newVersionCode:$versionName:$newVersion")
                    // Kept so a later grant for request code 9090 can start the download through
                    // this manager.
                    updateAppMng = updateAppManager
                    dialog = showUpdateDialog(this@HomeAction, updateApp, updateAppManager)
                }
            }

            // Maps ifShow "1" to update "Yes" and ifUp "1" to a constrained update; if parsing
            // throws, the partly filled bean is still returned.
            override fun parseJson(json: String): UpdateAppBean {
                val bean = UpdateBean()
                try {
                    val result = JSONObject(json).getJSONObject("data")
                    bean.newVersionCode = result.optString("appVersionCode")
                    bean.setUpdate(if (result.optString("ifShow") == "1") "Yes" else "No")
                        .setNewVersion(result.optString("appVersion"))
                        .setApkFileUrl(result.optString("apkFileUrl"))
                        .setUpdateLog(result.optString("description"))
                        .setConstraint(result.optString("ifUp") == "1")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return bean
            }
        }
        // Sends a GET request to Post.versionPath with fixed type and version parameters; the
        // reply is handled by updateCallback.
        UpdateAppManager.Builder()
            .setActivity(this)
            .setUpdateUrl(Post.versionPath)
            .setPost(false)
            .handleException { e -> e.printStackTrace() }
            .setHttpManager(AppHttpUtil())
            .setParams(
                hashMapOf(
                    "type" to "2",
                    "version" to "3.4.260728"
                )
            ).build().apply {
                checkNewApp(updateCallback)
            }
    }

    /**
     * 获取Audio
     */
    private fun getAudio() {
        val params = Api.AUDIO.buildParams()
        Api.AUDIO.send(params, Audio::class.java, object : Api.ResultCallback<Audio> {
            override fun onResult(result: Audio?) {
                // A null result is ignored, leaving any previously stored URLs in place.
                result ?: return
                mAudio = result
                mAudio?.let { audios ->
                    for (i in 0..(audios.data.size - 1)){
                        SharePreferenceManager.put(mAudio!!.data[i].tagId,mAudio!!.data[i].audioUrl)
                        SharePreferenceManager.commit()
                    }
                }
            }
        })
    }
    private var mAudio :Audio ? = null

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Each request code runs one action only when every requested permission is granted: 9090
        // downloads the pending update, 9091 opens the pager's share page, 9092 the inner
        // fragment's share page, and 9093 only reports a denial.
        if (requestCode == 9090) {
            if (!hasAllPermissionsGranted(grantResults)) {
                MSToast.getInstance().show("请在设置中打开文件读写权限后再尝试");
            } else {
                // The download callback installs the file and returns true; the update dialog is
                // dismissed right after the download starts.
                updateAppMng?.download(object : DownloadCallback() {
                    override fun onInstallAppAndAppOnForeground(file: File?): Boolean {
                        AppUpdateUtils.installApp(this@HomeAction, file)
                        return true
                    }
                })
                dialog?.dismiss()
            }
        }
        if (requestCode == 9091) {
            if (!hasAllPermissionsGranted(grantResults)) {
                MSToast.getInstance().show("请在设置中打开文件读写权限后再尝试");
            } else {
                mViewPagerFragment!!.gotoSharePage()
            }
        }
        if (requestCode == 9092) {
            if (!hasAllPermissionsGranted(grantResults)) {
                MSToast.getInstance().show("请在设置中打开文件读写权限后再尝试");
            } else {
                mInnerFragment!!.gotoSharePage()
            }
        }
        if (requestCode == 9093) {
            if (!hasAllPermissionsGranted(grantResults)) {
                MSToast.getInstance().show("请在设置中打开文件读写权限后再尝试");
            }
        }
    }

    //判断 用户是否 点击了 拒绝 或者 不再提示
    private fun hasAllPermissionsGranted(grantResults: IntArray): Boolean {
        // An empty result array counts as all granted, so the pending action runs.
        for (grantResult in grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false
            }
        }
        return true
    }

    private fun initMenuDrawer() {
        val activity = this
        // The drawer sits behind the content on the end side and holds the tomorrow layout.
        mMenuDrawer = MenuDrawer.attach(
            activity, MenuDrawer.Type.BEHIND, Position.END,
            MenuDrawer.MENU_DRAG_WINDOW
        )
        val tomorrowView = LayoutInflater.from(this)
            .inflate(R.layout.layout_tomorrow, null)
        val tomorrowText =
            tomorrowView.findViewById<View>(R.id.layout_content_tomorrow_name) as TextView
        tomorrowText.typeface = TypefaceUtil.TYPEFACE_HYXinRenWenSongW
        // Caps the text height at screen height minus 180 density-scaled pixels, e.g. 1920 px at
        // density 3 gives 1920 − 540 = 1380.
        tomorrowText.maxHeight = (AppInfo.SCREEN_HEIGHT -180*AppInfo.SCREEN_DENSITY).toInt()
        mMenuDrawer!!.menuView = tomorrowView
        // The drawer width is a quarter of the screen width.
        mMenuDrawer!!.menuSize = AppInfo.SCREEN_WIDTH / 4
        mMenuDrawer!!.setContentView(R.layout.layout_home)
        mMenuDrawer!!.setDrawerIndicatorEnabled(false)
        mMenuDrawer!!.touchMode = MenuDrawer.TOUCH_MODE_FULLSCREEN
        // Returns true when the pager is draggable or dx is positive; when it returns false while
        // no tomorrow data exists and none is loading, the load is retried, so a failed startup
        // load gets another chance on a later gesture.
        mMenuDrawer!!.setOnInterceptMoveEventListener { v, dx, x, y ->
            val result = mViewPagerFragment!!.isViewDraggable() || dx > 0
            if (!result && mTomorrow == null && !mTomorrowLoading) {
                loadTomorrow()
            }
            result
        }
        mMenuDrawer!!.setAllowOpenMenu(false)
        mMenuDrawer!!.setIndicatorEnable(false)
        mMenuDrawer!!.setDropShadowEnabled(false)
        mMenuDrawer!!.drawOverlay = false
        mMenuDrawer!!.setActivity(activity)
    }

    /**
     * Each entry is replaced by the entry at the same index in punctuation2, e.g. "《" becomes "︽"
     * and "’" becomes "﹂".
     */
    private val punctuation = arrayOf("《", "》", "<", ">", "‘", "’", "“", "”")
    private val punctuation2 = arrayOf("︽", "︾", "︿", "﹀", "﹁", "﹂", "﹃", "﹄")
    var dialog: AlertDialog? = null
    private var updateAppMng: UpdateAppManager? = null
    private var mTomorrow: Tomorrow? = null
    private var mTomorrowLoading = false
    private lateinit var updateCallback: UpdateCallback
    /**
     * Counts null results for the activity's whole life and is never reset; automatic retries
     * happen only while it is below 3.
     */
    private var mRetryCount = 0
    fun loadTomorrow() {
        // The loading flag keeps startup and the drawer gesture from starting overlapping
        // requests.
        if (mTomorrowLoading) {
            return
        }
        mTomorrowLoading = true
        val format = SimpleDateFormat("yyyy-MM-dd")
        val params = Api.CONTENT.buildParams()
        params.addBodyParameter("m", "get_tomorrow")
        // The request carries today's local date in yyyy-MM-dd form.
        params.addBodyParameter("date", format.format(Date()))
        Api.CONTENT.send(params, Tomorrow::class.java, object : Api.ResultCallback<Tomorrow> {
            override fun onResult(result: Tomorrow?) {
                // Cleared before any retry so the recursive loadTomorrow call is not rejected by
                // the guard at its top.
                mTomorrowLoading = false
                if (result == null) {
                    // The first and second failures retry immediately (counts 1 and 2); the third
                    // reaches 3 and shows the network toast, as does every later failure.
                    mRetryCount++
                    if (mRetryCount < 3) {
                        loadTomorrow()
                        return
                    }
                    MSToast.getInstance().show(getString(R.string.network_exception))
                    return
                }
                // mTomorrow is set before the view is filled, so even if filling fails and is only
                // logged, the drag handler will not reload it.
                try {
                    mTomorrow = result
                    val textView = mMenuDrawer!!.menuView
                        .findViewById<View>(R.id.layout_content_tomorrow_name) as TextView
                    var content = mTomorrow!!.tomorrow_content_name
                    var posi = 0
                    for (i in punctuation) {
                        if (content.contains(i)) {
                            content = content.replace(i, punctuation2[posi])
                        }
                        posi++
                    }
                    textView.text = content
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results go to the share API first, then only to whichever fragment is currently visible.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)

        mViewPagerFragment?.let {
            if (it.isVisible) {
                it.onActivityResult(requestCode, resultCode, data)
            }
        }

        mInnerFragment?.let {
            if (it.isVisible) {
                it.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun onBackPressed() {
        // Back presses are ignored during a transition, then close the inner content, then the
        // settings menu, then the calendar, and only after that count toward the double-press
        // exit.
        if (mDoingAnimation) {
            return
        }
        if (mInnerFragment?.isVisible == true) {
            hideContent()
            return
        }
        if (mViewPagerFragment?.isSetMenuShown()==true){
            mViewPagerFragment?.hideSet()
            return
        }

        if (mViewPagerFragment?.isCalendarShown()==true){
            mViewPagerFragment?.hideCalendar()
            return
        }

        // E.g. presses at 0 and 1200 ms exit; presses at 0 and 2000 ms only show the toast again
        // and restart the timer.
        if (System.currentTimeMillis() - mLastPressBackTime < 1500L) {
            super.onBackPressed()
        } else {
            mLastPressBackTime = System.currentTimeMillis()
            MSToast.getInstance().show(getString(R.string.exit_message))
        }
    }

    override fun onDestroy() {
        // Stopping downloads is wrapped so that an exception there still lets super.onDestroy run.
        try {
            DownloadManager.getInstance().stopAllDownload()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }

    /**
     * Runs only when no transition is active and the inner fragment is hidden. It shows the inner
     * fragment under the pager, binds the data and starts the pager's cover animation; the
     * sequence completes in hideViewPagerFragment once both the cover animation and the inner
     * image load have reported.
     */
    fun showContent(data: MainData) {
        if (!mDoingAnimation && !mInnerFragment!!.isVisible() && !mDoingAnimation && !mInnerFragment!!.isVisible()) {
            EventBus.getDefault().post(ThemeController.ThemeChangedEvent(1000,false))
            val map = HashMap<String, String>()
            val content_name = data.content_name
            map["NameOfCulturalRelics"]=content_name

            val type = data.type
            map["CultuRalrelicsType"]=type
            // Set before any fragment change so a second tap or a back press during the animation
            // is ignored.
            mDoingAnimation = true
            supportFragmentManager.beginTransaction().apply {
                show(mInnerFragment!!)
                commitAllowingStateLoss()
            }
            mInnerFragment!!.showBars()
            mInnerFragment!!.bindData(data)
            track2(0,data.id.toString(),data.content_name)
            mViewPagerFragment!!.hideCoverWithAnimation(object : InnerFragment.AnimationCallback {
                override fun start() {}
                override fun onAnimationFinished() {
                    mHideCoverAnimCompleted = true
                    hideViewPagerFragment()
                }

                override fun cancel() {}
            })
        }
    }

    /**
     * The back sound plays even when the call is then ignored. The inner fragment animates out and
     * the pager is shown; 100 ms later the inner fragment is hidden and the pager's cover animates
     * back, and mDoingAnimation clears only when that cover animation finishes or the inner
     * animation is cancelled.
     */
    fun hideContent() {
        App.playSound(App.mBackSound)
        if (!mDoingAnimation && !mViewPagerFragment!!.isVisible()) {
            mDoingAnimation = true
            EventBus.getDefault().post(ThemeController.ThemeChangedEvent(1000,true))
            mInnerFragment!!.doHideAnimation(object : InnerFragment.AnimationCallback {
                override fun start() {}
                override fun onAnimationFinished() {
                    supportFragmentManager.beginTransaction().apply {
                        show(mViewPagerFragment!!)
                        commitAllowingStateLoss()
                    }
                    // The inner fragment stays shown beneath the pager for 100 ms before it is
                    // hidden.
                    mHandler.postDelayed({
                        supportFragmentManager.beginTransaction().apply {
                            hide(mInnerFragment!!)
                            commitAllowingStateLoss()
                        }
                        mViewPagerFragment!!.showCoverWithAnimation(object : InnerFragment.AnimationCallback {
                            override fun start() {}
                            override fun onAnimationFinished() {
                                mDoingAnimation = false
                            }

                            override fun cancel() {}
                        })
                    }, 100)
                }

                // On cancel the flag is cleared without changing fragments, so the inner content
                // stays visible.
                override fun cancel() {
                    mDoingAnimation = false
                }
            })
        }
    }

    /**
     * True only after both the image load and the cover animation have reported.
     */
    fun alreadyShowContent(): Boolean {
        return mHideCoverAnimCompleted && mLoadImageFinished
    }

    /**
     * Called from both completion callbacks; whichever arrives second passes the check, resets
     * both flags, ends the transition and hides the pager.
     */
    fun hideViewPagerFragment() {
        if (alreadyShowContent()) {
            mHideCoverAnimCompleted = false
            mLoadImageFinished = false
            mDoingAnimation = false
            supportFragmentManager.beginTransaction().apply {
                hide(mViewPagerFragment!!)
                commitAllowingStateLoss()
            }

            // Posted so the inner fragment's reveal animation starts after the current callback
            // returns.
            mHandler.post {
                mInnerFragment!!.doShowAnimation()
            }
        }
    }

    /**
     * Reapplied on each focus gain, e.g. after a dialog closes, to keep the layout full screen
     * with the navigation bar hidden and dark status-bar icons.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            val decorView = window.decorView
            val mDecorView = decorView as ViewGroup
            val child = mDecorView.getChildAt(0)
            child.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

    }

    override fun onResume() {
        super.onResume()
    }
}
