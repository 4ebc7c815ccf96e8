/*
 * ImageEngine for the picture picker library. Every load method sets CENTER_CROP on the target
 * view and passes the url to loadImageInto.
 */
package com.solroro.thepalacemuseumdaily.from20221129

import android.content.Context
import android.widget.ImageView

import com.luck.picture.lib.engine.ImageEngine

class GlideEngine : ImageEngine {
    override fun loadImage(context: Context?, url: String, imageView: ImageView) {
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        loadImageInto(url, imageView)
    }

    /**
     * maxWidth and maxHeight are not passed on, so this loads the same way as the three-argument
     * overload.
     */
    override fun loadImage(
        context: Context?,
        imageView: ImageView,
        url: String,
        maxWidth: Int,
        maxHeight: Int
    ) {
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        loadImageInto(url, imageView)
    }

    override fun loadAlbumCover(context: Context?, url: String, imageView: ImageView) {
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        loadImageInto(url, imageView)
    }

    override fun loadGridImage(context: Context?, url: String, imageView: ImageView) {
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        loadImageInto(url, imageView)
    }

    /**
     * Both request hooks are empty, so requests are never paused or resumed here.
     */
    override fun pauseRequests(context: Context?) {
    }

    override fun resumeRequests(context: Context?) {
    }

}
