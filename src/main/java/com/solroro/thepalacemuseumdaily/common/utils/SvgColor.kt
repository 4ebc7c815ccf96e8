/*
 * Tints a vector drawable resource with a color string and shows it in an ImageView.
 */
package com.solroro.thepalacemuseumdaily.common.utils

import android.content.Context
import android.graphics.Color
import android.widget.ImageView

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

object SvgColor {
    fun setColor(i : ImageView,resId:Int,color:String,context: Context){
        val drawable = VectorDrawableCompat.create(context.resources,resId,context.theme)
        // parseColor throws on malformed strings; a null drawable clears the image.
        drawable?.setTint(Color.parseColor(color))
        i.setImageDrawable(drawable)
    }
}
