/*
 * Short-lived toast-like view that shows a text message and removes itself after a fixed delay
 * once added.
 */
package com.solroro.thepalacemuseumdaily.business.home

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.solroro.thepalacemuseumdaily.R
import com.solroro.thepalacemuseumdaily.common.widget.XRWSText
import com.ly.common.base.BaseFrameView
import com.telnotec.utils.cmhlibrary.globalDelayPerform

class ToastView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defInt: Int = 0
) : BaseFrameView(context, attributeSet, defInt) {
    private val mView = View.inflate(context, R.layout.layout_toast_view, null)

    init {
        addView(mView)
    }

    override fun addSelf2View(): ToastView {
        super.addSelf2View()
        // Every addSelf2View call schedules its own removeSelf with a delay of 1000 through
        // globalDelayPerform, and the delay is scheduled only after the super call returns.
        globalDelayPerform(1000) {
            removeSelf()
        }
        return this
    }

    fun setContent(content:String) {
        mView.findViewById<XRWSText>(R.id.tvContent).run {
            text = content
        }
    }
}
