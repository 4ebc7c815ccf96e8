/*
 * Binds each string to the row's FeedbackTextView and requests it as clickable through VH.get, so
 * a tap reports the row position to the listener.
 */
package com.solroro.thepalacemuseumdaily.from20221129

import android.content.Context

import com.solroro.thepalacemuseumdaily.R

class DropTextAdapter(context: Context) : BaseAdapter<String>(context) {
    override fun getLayoutId() = R.layout.item_drop_select

    override fun holder(holder: VH, position: Int) {
        holder.get<FeedbackTextView>(R.id.tvText, true).apply {
            bean?.let {
                text = it
            }
        }
    }
}
