/*
 * Holds shared UI helpers: a 90-frame loading animation looked up by resource name, functions that
 * play those frames as an ImageView background, and a View-to-Bitmap snapshot.
 */
package com.solroro.thepalacemuseumdaily.common.constant

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.solroro.thepalacemuseumdaily.App
import com.orhanobut.logger.Logger

/**
 * Frames are looked up by the names ic_loading_1 through ic_loading_90 of mipmap type under a
 * fixed package, and are cached after first access.
 */
val LOADING_IMAGE: ArrayList<Drawable> by lazy {
    val arrayList = arrayListOf<Drawable>()
    (1..90).forEach {
        arrayList.add(
            App.instance.resources.getDrawable(
                App.instance.resources.getIdentifier(
                    "ic_loading_" + it,
                    "mipmap",
                    "com.solroro.thepalacemuseumdaily"
                )
            )
        )
    }
    arrayList
}

/**
 * Holds the same 90 resource ids in order, so index 0 holds ic_loading_1.
 */
val LOADING_IMAGE_ID: IntArray by lazy {
    val arrayList = IntArray(90)
    (1..90).forEachIndexed { index, it ->
        val res = App.instance.resources.getIdentifier(
            "ic_loading_" + it,
            "mipmap",
            "com.solroro.thepalacemuseumdaily"
        )
        App.instance.resources.getDrawable(
            res
        )
        arrayList[index] = res
    }
    arrayList
}

/**
 * Each frame shows for duration ms, so the 90 default frames at 30 ms make a 2.7 s cycle; the
 * animation replaces the view's background and starts at once.
 */
fun ImageView.loadingAnim(
    list: List<Drawable> = LOADING_IMAGE,
    duration: Int = 30
): AnimationDrawable {
    val loading_animation = AnimationDrawable()
    list.forEach {
        loading_animation.addFrame(it, duration)
    }
    background = loading_animation
    loading_animation.start()
    return loading_animation
}

/**
 * Same as the extension with its defaults, taking the view as a parameter.
 */
fun loadingAnim(view: ImageView): AnimationDrawable {
    //加载动画
    val loading_animation = AnimationDrawable()
    LOADING_IMAGE.forEach {
        loading_animation.addFrame(it, 30)
    }
    view.background = loading_animation
    loading_animation.start()
    return loading_animation
}

/**
 * Uses the current width and height, so it must run after layout; a zero size makes createBitmap
 * throw.
 */
fun View.toBitmap(): Bitmap {
    Logger.e("宽度 " + width)
    // 创建具有View大小的位图
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    // 构造函数创建出canvas
    val canvas = Canvas(bitmap)
    // 调用view的draw方法将view绘制到canvas上
    this.draw(canvas)
    return bitmap
}
