/*
 * TextView that applies the shared TypefaceUtil typeface in init, so every instance starts with
 * that face whether it is inflated from XML or built in code.
 */
package com.solroro.thepalacemuseumdaily.from20221129

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.TextView

import com.solroro.thepalacemuseumdaily.common.utils.TypefaceUtil

class FeedbackTextView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defInt: Int = 0
) : TextView(context, attributeSet, defInt) {
    private val mTypeface: Typeface = TypefaceUtil.TYPEFACE_HYXinRenWenSongW

    init {
        typeface = mTypeface
    }
}
