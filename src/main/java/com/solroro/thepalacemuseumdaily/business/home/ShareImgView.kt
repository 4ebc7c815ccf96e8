/*
 * Share card view whose image container gets a height derived from the screen width. setUrl fills
 * the image from a URL or a bundled fallback.
 */
package com.solroro.thepalacemuseumdaily.business.home

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.solroro.thepalacemuseumdaily.R
import com.solroro.thepalacemuseumdaily.from20221129.loadImageInto
import com.ly.common.base.BaseFrameView
import com.telnotec.utils.cmhlibrary.dip2px
import com.telnotec.utils.cmhlibrary.screenWidth

class ShareImgView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defInt: Int = 0
) : BaseFrameView(context, attributeSet, defInt) {
    private val mView = View.inflate(context, R.layout.layout_share_img_view, null).apply {
        val width = screenWidth() - dip2px(70f)
        // The height keeps a 1071:1926 width-to-height ratio. For example, on a 1080 px screen
        // where dip2px(70f) returns 210, the width is 870 and 870 * 1926 / 1071 = 1564.5,
        // truncated to 1564.
        val height = (width * 1926f / 1071).toInt()
        val params = findViewById<FrameLayout>(R.id.flImgContainer).layoutParams
        params.height = height
        this@apply.findViewById<FrameLayout>(R.id.flImgContainer).let {
            it.layoutParams = params
        }
    }

    init {
        addView(mView)
    }

    fun setUrl(url: String?) {
        // Null or empty URLs use the bundled share_app drawable instead of calling loadImageInto.
        if (
            url.isNullOrEmpty()
        ) {
            mView.findViewById<ImageView>(R.id.ivShare).setImageResource(R.drawable.share_app)
        } else {
            loadImageInto(url, mView.findViewById<ImageView>(R.id.ivShare))
        }
    }
}
