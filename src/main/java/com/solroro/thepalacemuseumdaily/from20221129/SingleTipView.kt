package com.solroro.thepalacemuseumdaily.from20221129

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.ly.common.base.BaseFrameView
import com.solroro.thepalacemuseumdaily.R

/**
 * A tip over the screen: a title, a message and two buttons. The caller sets what the buttons do
 * (each usually calls removeSelf) and shows it with addSelf2View.
 */
class SingleTipView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defInt: Int = 0) :
    BaseFrameView(context, attributeSet, defInt) {
    private val mView: View = View.inflate(context, R.layout.layout_single_tip_view, null)

    init {
        addView(mView)
    }

    fun setTip(tip: String) {
        mView.findViewById<TextView>(R.id.tvTip).text = tip
    }

    fun setContent(content: String) {
        mView.findViewById<TextView>(R.id.tvContent).text = content
    }

    /** The confirm button; text, when given, replaces its label. */
    fun getConfirm(text: String? = null): TextView = mView.findViewById<TextView>(R.id.tvConfirm).apply {
        if (text != null) this.text = text
    }

    fun getClose(): TextView = mView.findViewById(R.id.tvClose)
}
