/*
 * Shows the raw content of a tapped push notification. onCreate inflates the layout and hands the
 * launching intent to a UmengNotifyClick helper, and onNewIntent passes later intents to the same
 * helper. When the helper calls onMessage, the raw payload is turned into a string and logged. If
 * it is not empty, it is written into tvMsg on the UI thread.
 */
package com.solroro.thepalacemuseumdaily.business.push

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.solroro.thepalacemuseumdaily.R
import com.solroro.thepalacemuseumdaily.base.BaseUmengAction
import com.solroro.thepalacemuseumdaily.common.widget.XRWSText
import com.solroro.thepalacemuseumdaily.from20221129.p
import com.umeng.message.UmengNotifyClick
import com.umeng.message.entity.UMessage

class PushMessageActivity : BaseUmengAction() {
    private val mNotificationClick = object : UmengNotifyClick() {
        override fun onMessage(msg: UMessage) {
            val body = msg.raw.toString()
            p("body: $body")
            if (!TextUtils.isEmpty(body)) {
                runOnUiThread {
                    val tvMsg = findViewById<XRWSText>(R.id.tvMsg)
                    tvMsg.text = body
                }
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set before the intent is handed over, so tvMsg exists when onMessage looks
        // it up.
        setContentView(R.layout.activity_push_message)
        mNotificationClick.onCreate(this, intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        mNotificationClick.onNewIntent(intent)
    }
}
