/*
 * Text view whose init sets the typeface from TypefaceUtil, so instances inflated from XML and
 * instances built in code both show that font.
 */
package com.solroro.thepalacemuseumdaily.common.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.solroro.thepalacemuseumdaily.common.utils.TypefaceUtil

/**
 * TextView using the HYXinRenWenSongW typeface.
 */
class XRWSText @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defInt: Int = 0
) : TextView(
    context,
    attributeSet,
    defInt
) {

    init {
        typeface = TypefaceUtil.TYPEFACE_HYXinRenWenSongW
    }
}
