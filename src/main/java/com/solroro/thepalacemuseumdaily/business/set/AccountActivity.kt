/*
 * Account settings screen that shows the saved login type and handles signing out. It sizes a
 * status-bar spacer when the notch callback has fired and wires three buttons. Both account
 * buttons open a SingleTipView confirmation. Confirming either one runs clearToken, which clears
 * stored data and closes the screen, and then posts a LOGOUT ToEvent on EventBus. The first
 * button's path calls the imported signOut first and does this work in its callback.
 */
package com.solroro.thepalacemuseumdaily.business.set

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.solroro.thepalacemuseumdaily.App
import com.solroro.thepalacemuseumdaily.R
import com.solroro.thepalacemuseumdaily.base.BaseUmengAction
import com.solroro.thepalacemuseumdaily.clear
import com.solroro.thepalacemuseumdaily.from20221129.SingleTipView
import com.solroro.thepalacemuseumdaily.from20221129.findPreference
import com.solroro.thepalacemuseumdaily.from20221129.vClick
import com.solroro.thepalacemuseumdaily.model.bean.ToEvent
import com.solroro.thepalacemuseumdaily.signOut
import kotlinx.android.synthetic.main.activity_account.*
import org.greenrobot.eventbus.EventBus

class AccountActivity : BaseUmengAction() {
    /**
     * Set by onNotchCreate. onCreate reads it after super.onCreate, so the spacer is shown only if
     * the base class called onNotchCreate before that point.
     */
    private var isNotchCreate = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account)
        dark()
        // The default is empty. Any value other than the two known keys, including the default,
        // shows the not-logged-in label.
        val type = findPreference("LOGINTYPE", "");
        tvLoginStatus.text = when (type) {
            "WXLOGIN" -> "微信登录"
            "WBLOGIN" -> "微博登录"
            else -> "未登录"
        }
        if (isNotchCreate){
            imNotch.visibility = View.VISIBLE
            val lp2 = imNotch.layoutParams as LinearLayout.LayoutParams
            // Gives the spacer the status bar's height, so the content below it is pushed down by
            // exactly that amount.
            lp2.height = App.statusBarHeight
            imNotch.layoutParams = lp2
        }
        click()
    }
    override fun onNotchCreate(activity: Activity) {
        super.onNotchCreate(activity)
        isNotchCreate = true
    }
    private fun click(){
        flSignOut.vClick {
            App.playSound(App.mClickSound)
            signOut()
        }
        flLogout.vClick {
            App.playSound(App.mClickSound)
            logout()
        }
        layout_all_data_search_iv.vClick {
            App.playSound(App.mClickSound)
            finish()
        }
    }

    private fun signOut() {
        val singleTipView = SingleTipView(this)
        singleTipView.setTip("注意")
        singleTipView.setContent("确定注销当前账号？")
        singleTipView.getConfirm().vClick {
            singleTipView.removeSelf()
            // The imported signOut gets a callback. Clearing local data and posting LOGOUT happen
            // only when that callback runs, unlike logout, which does both at once.
            signOut {
                clearToken()
                EventBus.getDefault().post(ToEvent("LOGOUT", ""))
            }
        }
        singleTipView.getClose().vClick {
            singleTipView.removeSelf()
        }
        singleTipView.addSelf2View()
    }
    private fun logout(){
        val singleTipView = SingleTipView(this)
        singleTipView.setTip("注意")
        singleTipView.setContent("确定退出当前账号？")
        singleTipView.getConfirm().vClick {
            singleTipView.removeSelf()
            clearToken()
            EventBus.getDefault().post(ToEvent("LOGOUT", ""))
        }
        singleTipView.getClose().vClick {
            singleTipView.removeSelf()
        }
        singleTipView.addSelf2View()
    }
    /**
     * Clears stored data and then finishes this activity. Both confirmation handlers call it
     * before posting the LOGOUT event.
     */
    fun clearToken() {
        clear()
        finish()
    }

}
