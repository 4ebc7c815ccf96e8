package com.solroro.thepalacemuseumdaily.from20221129

import android.view.View

/**
 * A click inside a list row (BaseAdapter) or a drop list: the view tapped and its row position.
 */
interface ViewClickListener {
    fun click(v: View, position: Int)
}
