/*
 * Shows a sign-in overlay with WeChat and Weibo buttons, then trades the platform credential with
 * the backend for an access token. addSelf2View attaches it to the host Activity's content view,
 * animates it in and registers it on EventBus. removeSelf reverses this and detaches it after 300
 * ms. Weibo sign-in finishes inside the Umeng auth callback, while WeChat sign-in sends a separate
 * SendAuth request and waits for a ToEvent tagged TAG_WX_LOGIN that carries the code. The context
 * is cast to both Activity and BaseUmengAction, so it must be both.
 */
package com.solroro.thepalacemuseumdaily.business.set

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import com.solroro.thepalacemuseumdaily.R
import com.solroro.thepalacemuseumdaily.base.BaseUmengAction
import com.solroro.thepalacemuseumdaily.common.widget.MSToast
import com.solroro.thepalacemuseumdaily.from20221129.getGson
import com.solroro.thepalacemuseumdaily.from20221129.okgo.Post
import com.solroro.thepalacemuseumdaily.from20221129.p
import com.solroro.thepalacemuseumdaily.from20221129.put
import com.solroro.thepalacemuseumdaily.from20221129.td
import com.solroro.thepalacemuseumdaily.from20221129.vClick
import com.solroro.thepalacemuseumdaily.model.bean.ToEvent
import com.solroro.thepalacemuseumdaily.model.bean.UserBean
import com.ly.common.base.BaseFrameView
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareConfig
import com.umeng.socialize.bean.SHARE_MEDIA
import kotlinx.android.synthetic.main.layout_login_view.view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.util.HashMap

/**
 * 登录页面
 */
class LoginView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defInt: Int = 0) :
    BaseFrameView(context, attributeSet, defInt) {
    /**
     * Inflated with no parent; init attaches it to this view, which is what makes its children
     * reachable.
     */
    private val mView: View? = View.inflate(context, R.layout.layout_login_view, null)
    /**
     * Optional callback set through getLoginResult; while it is null, success is reported only
     * through EventBus.
     */
    private var mResult: LoginResult? = null

    init {
        addView(mView)
        // The synthetic accessors used in click (ivWx, ivSina, ivBg) look views up inside this
        // view, so click must run after addView.
        click()
    }

    /**
     * The EventBus registration happens here, so a WeChat code event posted before this call is
     * never received.
     */
    override fun addSelf2View(): LoginView {
        (((context) as Activity).window.decorView.findViewById<View>(android.R.id.content) as ViewGroup)
            .addView(this)
        val flType = findViewById<FrameLayout>(R.id.flType)
        flType.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_in_from_bottom))
        // The background fades in over 300 ms while the panel slides up.
        val fade = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.ivBg), "alpha", 0f, 1f).setDuration(300)
        fade.start()
        EventBus.getDefault().register(this)
        return this
    }

    override fun removeSelf() {
        val flType = findViewById<FrameLayout>(R.id.flType)
        flType.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_out_to_bottom))
        val fade = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.ivBg), "alpha", 1f, 0f).setDuration(300)
        fade.start()
        // Unregistering at the start of the exit means no WeChat code event reaches this view
        // while it animates out.
        EventBus.getDefault().unregister(this)
        UMShareAPI.get(context).release()
        val view = this
        // The 300 ms delay matches the fade duration, so the exit animation plays before the view
        // leaves the content ViewGroup.
        Handler().postDelayed({
            (((context) as Activity).window.decorView.findViewById<View>(android.R.id.content) as ViewGroup)
                .removeView(view)
        }, 300)
    }

    /**
     * Covers detachment that happens without removeSelf; the isRegistered check skips a second
     * unregister when removeSelf already ran.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    @Subscribe
    fun event(event: ToEvent) {
        // Only TAG_WX_LOGIN events are handled, and their object is cast to String, so the sender
        // must put the authorization code there.
        if (event.tag == "TAG_WX_LOGIN") {
            val authCode = event.`object` as String
            wxLogin(authCode)
        }
    }

    private fun click() {
        ivWx.vClick {
            val umShareAPI = UMShareAPI.get(context)
            // Both sign-in buttons first check that the client app is installed and show a toast
            // instead of starting authorization if it is not.
            if (!umShareAPI.isInstall((context) as BaseUmengAction, SHARE_MEDIA.WEIXIN)) {
                MSToast.getInstance().show("请安装微信客户端后再试")
                return@vClick
            }
            val config = UMShareConfig()
            config.isNeedAuthOnGetUserInfo(true)
            // The config is applied before getPlatformInfo so that this request uses it.
            UMShareAPI.get(context).setShareConfig(config)
            UMShareAPI.get(context)
                .getPlatformInfo((context) as BaseUmengAction, SHARE_MEDIA.WEIXIN, object : UMAuthListener {
                    override fun onComplete(platform: SHARE_MEDIA?, action: Int, data: MutableMap<String, String>?) {
                        p("-=-=-=-=onComplete")
                        // The user data map is ignored on this path; completion only triggers
                        // startWx, and login continues when the code comes back through the event
                        // method.
                        startWx((context) as BaseUmengAction)
                    }

                    override fun onError(platform: SHARE_MEDIA?, action: Int, t: Throwable?) {
                        p("-=-=-=-=onError" + t?.message)
                    }

                    override fun onCancel(platform: SHARE_MEDIA?, action: Int) {}
                    override fun onStart(platform: SHARE_MEDIA?) {}
                })
        }
        ivSina.vClick {
            val umShareAPI = UMShareAPI.get(context)
            if (!umShareAPI.isInstall((context) as BaseUmengAction, SHARE_MEDIA.SINA)) {
                MSToast.getInstance().show("请安装微博客户端后再试")
                return@vClick
            }
            val config = UMShareConfig()
            config.isNeedAuthOnGetUserInfo(true)
            UMShareAPI.get(context).setShareConfig(config)
            UMShareAPI.get(context)
                .getPlatformInfo((context) as BaseUmengAction, SHARE_MEDIA.SINA, object : UMAuthListener {
                    override fun onComplete(platform: SHARE_MEDIA?, action: Int, data: MutableMap<String, String>?) {
                        p("-=-=-=-=onComplete")
                        if (data != null) {
                            // The map value is converted with toString, so a missing accessToken
                            // key would be sent as the text "null".
                            sinaLogin(data["accessToken"].toString())
                        }
                    }

                    override fun onError(platform: SHARE_MEDIA?, action: Int, t: Throwable?) {
                        p("-=-=-=-=onError" + t?.message)
                    }

                    override fun onCancel(platform: SHARE_MEDIA?, action: Int) {
                        p("-=-=-=-=onCancel")
                    }

                    override fun onStart(platform: SHARE_MEDIA?) {

                    }
                })
        }
        ivBg.vClick {
            removeSelf()
        }
    }

    /**
     * 微信登录，拉起微信的授权界面
     */
    fun startWx(activity: Activity) {
        val wxapi = WXAPIFactory.createWXAPI(activity, "WX_APP_ID_PLACEHOLDER", false);
        wxapi.registerApp("WX_APP_ID_PLACEHOLDER")
        val req = SendAuth.Req()
        // The snsapi_userinfo scope asks for user info permission, and state is returned with the
        // response.
        req.scope = "snsapi_userinfo"
        req.state = "none"
        wxapi.sendReq(req)
    }

    /**
     * 获取到微信的code以后，调用此方法作登录
     */
    private fun wxLogin(code: String) {
        // The code is placed in the query string after the MRGG_WX@ prefix, and the form map is
        // empty; for example, code abc gives ?grant_type=mobile&mobile=MRGG_WX@abc.
        Post.post(Post.wxLogin + "?grant_type=mobile&mobile=MRGG_WX@" + code, HashMap(), object : StringCallback() {
            override fun onSuccess(response: Response<String>?) {
                if (response != null) {
                    val content = response.body().toString()
                    val beanJson = getGson().fromJson<UserBean>(content, UserBean::class.java)
                    // A code of 1 means failure; any other value stores the token and the login
                    // type, then notifies listeners.
                    if (beanJson != null && beanJson.code != 1) {
                        put(beanJson.access_token, "TOKEN")
                        put("WXLOGIN", "LOGINTYPE")
                        EventBus.getDefault().post(ToEvent("LOGINSUCCESS", "微信"))
                        mResult?.success()
                    }
                }
                // The overlay closes after any response that reaches onSuccess, even when the code
                // check failed and nothing was stored.
                removeSelf()
            }

            // On an HTTP error the overlay stays open, so the user can try again.
            override fun onError(response: Response<String>?) {
                if (response != null) {
                    td(response.body().toString())
                }
            }
        })
    }

    internal fun sinaLogin(code: String) {
        // Same flow as wxLogin, except that the Weibo access token takes the code's place after
        // the MRGG_WB@ prefix and WBLOGIN is stored as the login type.
        Post.post(Post.sinaLogin + "?grant_type=mobile&mobile=MRGG_WB@" + code, HashMap(), object : StringCallback() {
            override fun onSuccess(response: Response<String>?) {
                if (response != null) {
                    val content = response.body().toString()
                    val beanJson = getGson().fromJson<UserBean>(content, UserBean::class.java)
                    // As on the WeChat path, a code of 1 counts as failure and nothing is stored.
                    if (beanJson != null && beanJson.code != 1) {
                        put(beanJson.access_token, "TOKEN")
                        put("WBLOGIN", "LOGINTYPE")
                        EventBus.getDefault().post(ToEvent("LOGINSUCCESS", "微博"))
                        mResult?.success()
                    }
                }
                // Closes whether or not the login succeeded, as on the WeChat path.
                removeSelf()
            }

            override fun onError(response: Response<String>?) {
                if (response != null) {
                    td(response.body().toString())
                }
            }
        })
    }

    /**
     * Replaces any earlier listener, so only one caller is notified.
     */
    fun getLoginResult(listener: LoginResult) {
        mResult = listener
    }

    /**
     * Called only after the token has been stored and the LOGINSUCCESS event posted.
     */
    interface LoginResult {
        fun success()
    }
}
