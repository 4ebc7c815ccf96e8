package com.solroro.thepalacemuseumdaily

import android.content.Context
import android.content.pm.ApplicationInfo
import android.media.AudioAttributes
import android.media.SoundPool
import com.evlalor.common.BaseApp
import com.evlalor.common.manager.ActivityManager
import com.evlalor.common.manager.SharePreferenceManager
import com.solroro.thepalacemuseumdaily.common.utils.NotificationManagerCustom
import com.solroro.thepalacemuseumdaily.common.utils.Tools
import com.solroro.thepalacemuseumdaily.from20221129.mApp
import com.solroro.thepalacemuseumdaily.from20221129.p
import com.solroro.thepalacemuseumdaily.model.bean.EditData
import com.solroro.thepalacemuseumdaily.model.bean.MainData
import com.solroro.thepalacemuseumdaily.model.bean.User
import com.solroro.thepalacemuseumdaily.model.response.Contentshare
import com.telnotec.utils.cmhlibrary.CommonHelperCreate
import com.umeng.message.IUmengCallback
import com.umeng.message.PushAgent
import com.umeng.message.UmengMessageHandler
import com.umeng.message.entity.UMessage
import org.xutils.x
import com.solroro.thepalacemuseumdaily.common.utils.DateColorUtil
import java.io.File

/**
 * The application: the shared state of the screens (the loaded days, the notes by date, the user),
 * the interface sounds, and the set-up every screen expects before it starts.
 */
class App : BaseApp() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        INSTANCE = this
        mApp = this
        CommonHelperCreate.setContext(this)
        ActivityManager.init(this)
        x.Ext.init(this)
        DateColorUtil.init()
        PushAgent.getInstance(this).apply {
            onAppStart()
            enable(object : IUmengCallback {
                override fun onSuccess() = p("push enabled")
                override fun onFailure(code: String, message: String) = p("push not enabled: $code $message")
            })
            // A custom message carries a notification's id: it is stored as unread and its card pops.
            messageHandler = object : UmengMessageHandler() {
                override fun dealWithCustomMessage(context: Context, msg: UMessage) {
                    NotificationManagerCustom.get().onReceivedNotification(msg.custom)
                }
            }
        }
        ALARM_SOUND = SharePreferenceManager.get("alarm_sound", true)
        val pool = SoundPool.Builder().setMaxStreams(4).setAudioAttributes(
            AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION).build()
        ).build()
        mSoundPool = pool
        mClickSound = pool.load(this, R.raw.click, 1)
        mBackSound = pool.load(this, R.raw.back, 1)
        mMenuSound = pool.load(this, R.raw.menu_sound, 1)
        mCoverSound1 = pool.load(this, R.raw.cover_sound1, 1)
        mCoverSound2 = pool.load(this, R.raw.cover_sound2, 1)
    }

    companion object {
        @JvmStatic
        lateinit var instance: App
            private set

        /** The new settings, with login (common/ConstKt.login asks for it only while this is set). */
        @JvmField
        var NEWSET = true

        /** The days loaded by the home pager, by position. */
        @JvmField
        var mData: ArrayList<MainData>? = null

        /** Every day, as the all-items list loaded them. */
        @JvmField
        var mDataAll: ArrayList<MainData>? = null

        /** The user's notes, by date. */
        @JvmField
        var mEditDataMap: HashMap<String, EditData>? = null

        /** The account of the login screen; null when logged out. */
        @JvmField
        var user: User? = null

        /** The share the backend registered for the card being shared. */
        @JvmField
        var contentShareData: Contentshare.ContentData? = null

        /** Sound on or off, kept in the preferences as "alarm_sound". */
        @JvmField
        var ALARM_SOUND = true

        @JvmField
        var mClickSound = 0

        @JvmField
        var mBackSound = 0

        @JvmField
        var mMenuSound = 0

        @JvmField
        var mCoverSound1 = 0

        @JvmField
        var mCoverSound2 = 0

        private var mSoundPool: SoundPool? = null

        @JvmStatic
        fun playSound(soundId: Int) {
            if (ALARM_SOUND) {
                mSoundPool?.play(soundId, 1f, 1f, 1, 0, 1f)
            }
        }

        @JvmStatic
        fun playClickSound() = playSound(mClickSound)

        /** True in a debuggable build: the one-time guides then show every time. */
        @JvmStatic
        fun debug(): Boolean = (instance.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

        @JvmStatic
        val statusBarHeight: Int
            get() {
                val res = instance.resources
                val id = res.getIdentifier("status_bar_height", "dimen", "android")
                return if (id > 0) res.getDimensionPixelSize(id) else 0
            }

        /** The app's own folder on the external storage (the internal one when there is none). */
        @JvmStatic
        fun getRootDirPath(): String = (instance.getExternalFilesDir(null) ?: instance.filesDir).absolutePath

        /** Where downloaded images, zips and share cards are kept. */
        @JvmStatic
        fun getImageDir(): File {
            val dir = File(getRootDirPath(), "images")
            if (!dir.exists()) dir.mkdirs()
            return dir
        }

        /** The local file of a remote image, named by the MD5 of its URL. */
        @JvmStatic
        fun getLocalImgPath(url: String?): String {
            return File(getImageDir(), Tools.getMD5(url ?: "")).absolutePath
        }

        /** Puts the images that ship in assets/images back into the image folder after a cache clear. */
        @JvmStatic
        fun retrieveImageFromAssets() {
            val assets = instance.assets
            for (name in assets.list("images") ?: return) {
                assets.open("images/$name").use { input ->
                    File(getImageDir(), name).outputStream().use { input.copyTo(it) }
                }
            }
        }
    }
}
