/*
 * Shows an image from the "uri" extra in a zoomable view and closes when the device is held
 * upright after being turned sideways. An OrientationEventListener, enabled in onCreate and
 * disabled in onDestroy, updates two flags: horizontal arms the close, and click, from the "click"
 * extra, delays it until a sideways reading. Only the close button posts FINISH_IMAGEACTION_PAGE
 * before finishing.
 */
package com.solroro.thepalacemuseumdaily.business.home

import android.net.Uri
import android.os.Bundle
import android.view.OrientationEventListener
import android.widget.ImageView
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.solroro.thepalacemuseumdaily.R
import com.solroro.thepalacemuseumdaily.base.BaseUmengAction
import com.solroro.thepalacemuseumdaily.model.bean.ToEvent
import org.greenrobot.eventbus.EventBus

class HorContentViewActivity : BaseUmengAction() {
    private var mOrientationEventListener: OrientationEventListener? = null
    var horizontal: Boolean = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_hor_content_view)
        val intentUri: Uri? = intent.getParcelableExtra("uri")
        var click: Boolean = intent.getBooleanExtra("click", false)
        findViewById<ImageView>(R.id.layout_image_close_iv).let {
            it.setOnClickListener {
                EventBus.getDefault()
                    .post(
                        ToEvent(
                            ToEvent.FINISH_IMAGEACTION_PAGE,
                            ToEvent.FINISH_IMAGEACTION_PAGE
                        )
                    )
                finish()
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
        }
        // A click launch starts disarmed, so the activity stays open until the device has been
        // turned sideways at least once.
        if (click) {
            horizontal = false
        }
        if (intentUri != null) {
            findViewById<SubsamplingScaleImageView>(R.id.ssiv).let {
                it.setImage(ImageSource.uri(intentUri))
            }
        }
        mOrientationEventListener = object : OrientationEventListener(this) {
            // Branches are tested in order, so a reading of 130 hits the 60..149 branch, not
            // 120..209, and only 150..209 reaches the third branch. Readings of 15..59 and
            // 210..239, and ORIENTATION_UNKNOWN (-1), match no branch and change nothing.
            override fun onOrientationChanged(orientation: Int) {
                //角度区间判断
                when {
                    (orientation in 0..14) || (orientation >= 330) -> {
                        if (horizontal && !click) {
                            horizontal = false
                            finish()
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                        }
                    }
                    orientation in 60..149 -> {
                        // Any sideways reading arms the close and clears click, so the next
                        // upright reading finishes the activity even for a click launch.
                        horizontal = true
                        click = false
                    }
                    orientation in 120..209 -> {
                        if (horizontal && !click) {
                            horizontal = false
                            finish()
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                        }
                    }
                    orientation in 240..329 -> {
                        horizontal = true
                        click = false
                    }
                }
            }
        }
        mOrientationEventListener?.enable()
    }

    override fun onDestroy() {
        super.onDestroy()
        //disable一定要执行，不然会一直回调
        mOrientationEventListener?.disable()
    }
}
