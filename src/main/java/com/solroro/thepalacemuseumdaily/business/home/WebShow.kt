/*
 * Activity that shows the page named by the "url" extra in an X5WebView built in code and added to
 * flRoot, with a close icon that finishes it. A status-bar spacer is shown only if onNotchCreate
 * has set isNotchCreate before onCreate checks it.
 */
package com.solroro.thepalacemuseumdaily.business.home

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.solroro.thepalacemuseumdaily.App
import com.solroro.thepalacemuseumdaily.R
import com.solroro.thepalacemuseumdaily.base.BaseUmengAction
import com.solroro.thepalacemuseumdaily.from20221129.X5WebView
import com.solroro.thepalacemuseumdaily.from20221129.vClick

class WebShow: BaseUmengAction() {
    private var mX5: X5WebView? = null
    private var isNotchCreate:Boolean = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_show)
        webSet()
        findViewById<ImageView>(R.id.layout_extension_close_iv).let {
            it.vClick {
                finish()
            }
        }
        // The flag is read once, here. If onNotchCreate runs after this point, the spacer stays
        // hidden. The cast requires imNotch to sit in a LinearLayout.
        if (isNotchCreate) {
            findViewById<ImageView>(R.id.imNotch).run {
                visibility = View.VISIBLE
                val layoutParams = layoutParams as LinearLayout.LayoutParams
                layoutParams.height = App.statusBarHeight
                this.layoutParams = layoutParams
            }
        }
    }

    override fun onNotchCreate(activity: Activity) {
        super.onNotchCreate(activity)
        isNotchCreate = true
    }

    private fun webSet() {
        mX5 = X5WebView(this)
        findViewById<FrameLayout>(R.id.flRoot).addView(mX5)
        mX5?.let {
            val loadUrl = intent.getStringExtra("url")
            it.loadUrl(loadUrl)
        }
    }
}
