/*
 * Full-screen image preview overlay. The constructor inflates the preview layout and wires its
 * close icon to remove this view. setPath loads an image into the zoomable PhotoView, and
 * setOption can reveal a spacer sized to the status bar.
 */
package com.solroro.thepalacemuseumdaily.business.feedback

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.solroro.thepalacemuseumdaily.App
import com.solroro.thepalacemuseumdaily.R
import com.solroro.thepalacemuseumdaily.from20221129.vClick
import com.solroro.thepalacemuseumdaily.from20221129.loadImageInto
import com.luck.picture.lib.photoview.PhotoView
import com.ly.common.base.BaseFrameView

class ImagePreView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defInt: Int = 0
) : BaseFrameView(context, attributeSet, defInt) {
    private val mView = View.inflate(context, R.layout.layout_image_pre, null)

    init {
        addView(mView)
        mView.findViewById<ImageView>(R.id.ivClose).apply {
            vClick {
                removeSelf()
            }
        }
    }

    fun setOption() {
        mView.findViewById<ImageView>(R.id.imNotch).run {
            visibility = View.VISIBLE
            // The cast assumes imNotch sits in a RelativeLayout, and any other parent makes it
            // throw ClassCastException. Assigning layoutParams back afterward is what makes the
            // new height take effect.
            val layoutParams = layoutParams as RelativeLayout.LayoutParams
            layoutParams.height = App.statusBarHeight
            this.layoutParams = layoutParams
        }
    }

    fun setPath(path: String) {
        loadImageInto(path, mView.findViewById<PhotoView>(R.id.pvPre))
    }
}
