/*
 * Settings screen that shows the account, day/night and sound states, opens the related screens,
 * toggles the alarm sound and clears caches. onCreate fills the views in init and then wires the
 * click handlers. EventBus ToEvent messages keep the account and day/night labels current when
 * other screens change them. Navigation taps share the global lastClickTime debounce, and
 * mDoingClean stops a cache clean from starting while one is running.
 */
package com.solroro.thepalacemuseumdaily.business.set

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.LinearLayout

import com.evlalor.common.manager.SharePreferenceManager
import com.solroro.thepalacemuseumdaily.App
import com.solroro.thepalacemuseumdaily.R
import com.solroro.thepalacemuseumdaily.base.BaseUmengAction
import com.solroro.thepalacemuseumdaily.business.about.AboutAction
import com.solroro.thepalacemuseumdaily.business.home.ToastView
import com.solroro.thepalacemuseumdaily.business.login.UserProtocolAction
import com.solroro.thepalacemuseumdaily.common.constant.loadingAnim
import com.solroro.thepalacemuseumdaily.common.utils.ThemeController
import com.solroro.thepalacemuseumdaily.common.utils.Tools
import com.solroro.thepalacemuseumdaily.from20221129.dip2px
import com.solroro.thepalacemuseumdaily.from20221129.findPreference
import com.solroro.thepalacemuseumdaily.from20221129.lastClickTime
import com.solroro.thepalacemuseumdaily.from20221129.gone
import com.solroro.thepalacemuseumdaily.from20221129.show
import com.solroro.thepalacemuseumdaily.from20221129.vClick
import com.solroro.thepalacemuseumdaily.model.bean.ToEvent
import com.nineoldandroids.animation.ObjectAnimator
import com.umeng.socialize.UMShareAPI
import kotlinx.android.synthetic.main.activity_set.*

import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.startActivity
import org.xutils.x

@Suppress("DEPRECATION")
class SetActivity : BaseUmengAction() {

    /**
     * True from the moment a clean starts until 300 ms after the caches are cleared;
     * initClearImageDialog ignores taps while it is set.
     */
    private var mDoingClean = false

    // 是否处于刘海屏状态
    private var isNotchCreate = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set)

        // init runs after dark and before click, so the labels and the switch position are set
        // before any handler can change them.
        dark()
        init()
        click()
    }

    override fun onBackPressed() {
        // Back is routed through the close button so it plays the click sound and uses the same
        // slide-out-to-bottom exit.
        layout_all_data_close_iv.performClick()
    }

    override fun onNotchCreate(activity: Activity) {
        super.onNotchCreate(activity)
        isNotchCreate = true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are forwarded to UMShareAPI so third-party login or share flows started from
        // this screen can finish.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    @Subscribe
    fun event(event: ToEvent){
        // Unknown tags are ignored. For LOGINSUCCESS and DAYNIGHT the payload must be a String, or
        // the cast throws.
        when(event.tag){
            "LOGOUT" -> {
                tvAccountStatus.text = "未登录"
            }
            "LOGINSUCCESS" -> {
                tvAccountStatus.text = "通过${event.`object` as String}登录"
            }
            "DAYNIGHT" -> {
                tvDayNightStatus.text = event.`object` as String
            }
        }
    }

    private fun click() {
        layout_all_data_close_iv.vClick {
            App.playSound(App.mClickSound)
            finish()
            overridePendingTransition(0, R.anim.slide_out_to_bottom)
        }

        flAccount.vClick {
            App.playSound(App.mClickSound)
            // Without a stored token the login overlay is shown instead, and that path skips the
            // 500 ms debounce.
            if (findPreference("TOKEN", "").isEmpty()) {
                loginType()
            } else {
                // 防止快速重复点击
                if (System.currentTimeMillis() - lastClickTime > 500L) {
                    // 'lastClickTime' is one timestamp shared by every button here. A tap within 500 ms of
                    // any earlier accepted tap is ignored, e.g. Day/Night then About 300 ms later
                    // opens only Day/Night.
                    lastClickTime = System.currentTimeMillis()
                    startActivity<AccountActivity>()
                }
            }
        }

        flDayNight.vClick {
            App.playSound(App.mClickSound)
            if (System.currentTimeMillis() - lastClickTime > 500L) {
                lastClickTime = System.currentTimeMillis()
                startActivity<DayNightActivity>()
            }
        }

        flSwitchAudio.vClick {
            // The flag flips before the sound plays and the switch redraws, then it is saved with
            // commit so the choice lasts across restarts.
            App.ALARM_SOUND = !App.ALARM_SOUND
            App.playSound(App.mClickSound)
            resetSoundIco()

            SharePreferenceManager.put("alarm_sound", App.ALARM_SOUND)
            SharePreferenceManager.commit()
        }

        flClean.vClick {
            App.playSound(App.mClickSound)
            initClearImageDialog()
        }

        flAgreement.vClick {
            App.playSound(App.mClickSound)
            if (System.currentTimeMillis() - lastClickTime > 500L) {
                lastClickTime = System.currentTimeMillis()
                startActivity<UserProtocolAction>()
            }
        }

        flAboutUs.vClick {
            App.playSound(App.mClickSound)
            if (System.currentTimeMillis() - lastClickTime > 500L) {
                lastClickTime = System.currentTimeMillis()
                startActivity<AboutAction>()
            }
        }
    }

    private fun loginType() {
        LoginView(this).addSelf2View()
    }

    private fun init() {
        tvVersion.text = "v 3.4.260728"
        loadingAnim(ivLoading)
        resetSoundIco(0)

        // The spacer appears only if onNotchCreate has already run before init; it is sized to
        // App.statusBarHeight so the content sits below the cutout.
        if (isNotchCreate) {
            imNotch.visibility = View.VISIBLE
            val lp: LinearLayout.LayoutParams = imNotch.layoutParams as LinearLayout.LayoutParams
            lp.height = App.statusBarHeight
            imNotch.layoutParams = lp
        }

        // Only DARK shows 夜; AUTO and any other state show 日.
        val dayNight = when (ThemeController.get().state) {
            ThemeController.State.AUTO -> "日"
            ThemeController.State.DARK -> "夜"
            else -> "日"
        }
        tvDayNightStatus.text = "$dayNight"

        val loginType = findPreference("LOGINTYPE", "")
        // Any stored login type other than these two values, including the empty default, reads as
        // not logged in.
        tvAccountStatus.text = when(loginType){
            "WXLOGIN" -> "通过微信登录"
            "WBLOGIN" -> "通过微博登录"
            else -> "未登录"
        }

    }

    /**
     * The default of 200 ms animates the knob; init passes 0 so the knob and background jump
     * straight to the saved state. When the sound is on, the knob slides from 0 to 16 dp and the
     * track turns to bg_switch as the slide ends, because the background swap is posted with the
     * same delay as the animation length.
     */
    private fun resetSoundIco(duration: Long = 200) {
        val animator: ObjectAnimator
        if (App.ALARM_SOUND) {
            Handler().postDelayed({ ivSwitchBg.setBackgroundResource(R.drawable.bg_switch) }, duration)
            animator = ObjectAnimator.ofFloat(ivSwitch, "translationX", 0f, 16f.dip2px())
        } else {
            Handler().postDelayed({ ivSwitchBg.setBackgroundResource(R.drawable.bg_switch2) }, duration)
            animator = ObjectAnimator.ofFloat(ivSwitch, "translationX", 16f.dip2px(), 0f)
        }
        animator.duration = duration
        animator.start()
    }

    private fun initClearImageDialog() {

        // A second tap while a clean is running does nothing.
        if (!mDoingClean) {
            mDoingClean = true
            flCleanLoading.show()
            cleanCache()
        }
    }

    private fun cleanCache() {
        x.image().clearCacheFiles()
        x.image().clearMemCache()
        Tools.clearAllCache(this)

        App.retrieveImageFromAssets()

        // After 300 ms the flag is cleared and clear_cache_action is broadcast to other receivers.
        // The loading overlay stays another 2000 ms, about 2.3 s in all, before the toast
        // confirms.
        Handler().postDelayed({
            mDoingClean = false
            Handler().postDelayed({
                flCleanLoading.gone()
                ToastView(this).addSelf2View().setContent("缓存已清空")
            }, 2000)

            sendBroadcast(Intent("clear_cache_action"))
        }, 300)
    }
}
