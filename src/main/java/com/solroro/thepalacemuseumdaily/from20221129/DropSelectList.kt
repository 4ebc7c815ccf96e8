/*
 * Overlay view that shows a vertical list of strings. Tapping flRoot calls removeSelf. init sets a
 * DropTextAdapter on rvText. setViewClick and setData pass their arguments to that adapter by
 * casting rvText's adapter, so both depend on it staying in place. setViewLocationInfo lets a
 * caller place and size the list container.
 */
package com.solroro.thepalacemuseumdaily.from20221129

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView

import com.solroro.thepalacemuseumdaily.R
import com.ly.common.base.BaseFrameView

class DropSelectList @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defInt: Int = 0
) : BaseFrameView(context, attributeSet, defInt) {
    private val mView = View.inflate(context, R.layout.layout_drop_select_list, null)

    init {
        addView(mView)
        findViewById<FrameLayout>(R.id.flRoot).vClick { removeSelf() }
        findViewById<RecyclerView>(R.id.rvText).initRV(RecyclerView.VERTICAL)
        findViewById<RecyclerView>(R.id.rvText).adapter = DropTextAdapter(context)
    }

    fun setViewClick(listener: ViewClickListener) {
        (findViewById<RecyclerView>(R.id.rvText).adapter as DropTextAdapter).setViewClick(
            listener
        )
    }

    fun setData(list: MutableList<String>) {
        (findViewById<RecyclerView>(R.id.rvText).adapter as DropTextAdapter).update(list)
    }

    /**
     * x and y set the container's position within its parent, and width replaces the width in its
     * existing layout params.
     */
    fun setViewLocationInfo(width: Int, x: Float, y: Float) {
        findViewById<FrameLayout>(R.id.flListContainer).x = x
        findViewById<FrameLayout>(R.id.flListContainer).y = y
        findViewById<FrameLayout>(R.id.flListContainer).layoutParams.width = width
    }
}
