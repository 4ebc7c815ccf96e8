/*
 * Footer view that inflates its layout, adds it as its child and starts the loading animation on
 * the ivLoading image during construction.
 */
package com.solroro.thepalacemuseumdaily.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.solroro.thepalacemuseumdaily.R
import com.solroro.thepalacemuseumdaily.common.constant.loadingAnim
import com.ly.common.base.BaseFrameView

class CustomFooterView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defInt: Int = 0
) : BaseFrameView(
    context,
    attributeSet,
    defInt
) {
    private val mView: View = View.inflate(context, R.layout.layout_custom_footer_view, null)

    init {
        addView(mView)
        // This runs after addView so that findViewById can reach ivLoading inside the inflated
        // layout.
        findViewById<ImageView>(R.id.ivLoading).loadingAnim()
    }
}
