// Stand-in for BaseFrameView (com.ly.common.base, not published): a FrameLayout that shows itself over
// the host activity's content and takes itself away again.
package com.ly.common.base

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout

open class BaseFrameView(context: Context, attributeSet: AttributeSet?, defInt: Int) :
    FrameLayout(context, attributeSet, defInt) {

    /** Adds this view on top of the activity's android.R.id.content. */
    open fun addSelf2View(): BaseFrameView {
        var host = context
        while (host !is Activity && host is ContextWrapper) {
            host = host.baseContext
        }
        (host as Activity).findViewById<ViewGroup>(android.R.id.content)!!.addView(this)
        return this
    }

    open fun removeSelf() {
        (parent as? ViewGroup)?.removeView(this)
    }
}
