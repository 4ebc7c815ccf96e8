/*
 * Shows either the privacy policy or the service agreement in a WebView, chosen by the int extra
 * type, which sets both the page URL and the title text. Two close buttons finish the activity,
 * and one of them also plays the back sound. If onNotchCreate has run before the end of onCreate,
 * a spacer view is shown at the status-bar height.
 */
package com.solroro.thepalacemuseumdaily.business.login

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.RelativeLayout
import com.solroro.thepalacemuseumdaily.App
import com.solroro.thepalacemuseumdaily.R
import com.solroro.thepalacemuseumdaily.base.BaseUmengAction
import com.solroro.thepalacemuseumdaily.common.widget.XRWSText
import com.solroro.thepalacemuseumdaily.from20221129.vClick

// 隐私政策 / 服务协议页面
class UserProtocolAction : BaseUmengAction() {

    private var mWebView: WebView? = null
    private var isNotchCreate = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_user_protocol)

        mWebView = findViewById(R.id.fragment_webview)
        // LOAD_NO_CACHE makes every opening fetch the page again. JavaScript, DOM storage and
        // database storage are all enabled for the loaded page.
        val mSettings = mWebView!!.settings
        mSettings.apply {
            useWideViewPort = true
            loadWithOverviewMode = true
            allowFileAccess = true
            javaScriptCanOpenWindowsAutomatically = true
            loadsImagesAutomatically = true
            defaultTextEncodingName = "utf-8"
            javaScriptEnabled = true
            cacheMode = WebSettings.LOAD_NO_CACHE
            domStorageEnabled = true
            databaseEnabled = true
            setAppCacheEnabled(true)
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
            useWideViewPort = true
        }
        // The default of 1 means a missing extra shows the privacy policy; any other value, for
        // example 0 or 2, shows the service agreement.
        val type = intent.getIntExtra("type",1)
        var url: String
        var title: String
        if (type == 1) {
            url = "https://protocol.example/agreement_android.html"
            title = "隐私政策"
        } else {
            url = "https://protocol.example/service_agreement_android.html"
            title = "服务协议"
        }
        findViewById<XRWSText>(R.id.layout_all_data_title_tv).text = title
            mWebView?.apply {
                loadUrl(url)
            }
        findViewById<View>(R.id.layout_close_iv).setOnClickListener {
            finish()
        }
        (findViewById(R.id.layout_all_data_search_iv) as ImageView).vClick {
            App.playSound(App.mBackSound)
            finish()
        }
        // The flag is read only here, once, so a notch callback that comes after onCreate returns
        // has no effect on the spacer.
        if (isNotchCreate){
            findViewById<ImageView>(R.id.imNotch).let {
                it.visibility = View.VISIBLE
                val layoutParams = it.layoutParams as RelativeLayout.LayoutParams
                layoutParams.height = App.statusBarHeight
                it.layoutParams = layoutParams
            }
        }
    }

    override fun onNotchCreate(activity: Activity) {
        super.onNotchCreate(activity)
        isNotchCreate = true
    }
}
