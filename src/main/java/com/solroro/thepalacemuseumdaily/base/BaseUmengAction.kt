package com.solroro.thepalacemuseumdaily.base

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.evlalor.common.manager.SharePreferenceManager
import com.obvotra.BaseActivity
import com.solroro.thepalacemuseumdaily.R
import com.solroro.thepalacemuseumdaily.common.utils.CutoutUtil
import com.umeng.analytics.MobclickAgent
import com.vector.update_app.UpdateAppBean
import com.vector.update_app.UpdateAppManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.EventBusException

/**
 * Base of the app's screens: page statistics, the EventBus subscriptions a screen declares, the
 * notch (a tall screen gets onNotchCreate before the screen sets its views), login and the update
 * dialog.
 */
open class BaseUmengAction : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            EventBus.getDefault().register(this)
        } catch (e: EventBusException) {
            // the screen subscribes to nothing
        }
        CutoutUtil.getNotchParams(this) { isNotch ->
            SharePreferenceManager.put("is_notch", isNotch)
            SharePreferenceManager.commit()
            if (isNotch) onNotchCreate(this)
        }
    }

    /** Called during onCreate when the screen has a notch: the screen then shows its spacer imNotch. */
    open fun onNotchCreate(activity: Activity) {
    }

    /** Runs action once the user is logged in, asking for the login first when needed. */
    fun login(action: () -> Unit) = com.solroro.thepalacemuseumdaily.login(this, action)

    /** Deletes the account on the server, then runs action (logging in again first when asked). */
    fun signOut(action: () -> Unit) = com.solroro.thepalacemuseumdaily.signOut(this, action)

    @Suppress("UNCHECKED_CAST")
    fun <T : View> findViewId(id: Int): T = findViewById<View>(id) as T

    /** Hides the navigation bar, keeping the status bar. */
    fun hideNavigationSystemUI() {
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }

    /** Dark status-bar icons on a status bar of the screens' light background. */
    fun dark() {
        window.statusBarColor = ContextCompat.getColor(this, R.color.main_bg)
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }

    /**
     * The update prompt: "update" asks for storage (request 9090, whose grant starts the download),
     * "later" closes it unless the update is mandatory.
     */
    fun showUpdateDialog(activity: Activity, updateApp: UpdateAppBean, manager: UpdateAppManager): AlertDialog {
        val builder = AlertDialog.Builder(activity)
            .setTitle("发现新版本 " + updateApp.getNewVersion())
            .setMessage(updateApp.getUpdateLog())
            .setCancelable(!updateApp.isConstraint())
            .setPositiveButton("立即更新", null)
        if (!updateApp.isConstraint()) builder.setNegativeButton("以后再说", null)
        val dialog = builder.show()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 9090)
        }
        return dialog
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
