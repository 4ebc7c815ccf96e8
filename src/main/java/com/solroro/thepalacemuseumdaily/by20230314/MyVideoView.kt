package com.solroro.thepalacemuseumdaily.by20230314

import android.content.Context
import android.util.AttributeSet
import android.widget.VideoView
import com.solroro.thepalacemuseumdaily.from20221129.screenArray

/**
 * VideoView whose measured size follows a video size passed in through setVideoSize, not the size the
 * layout requests.
 */
class MyVideoView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    VideoView(context, attributeSet, defStyleAttr) {

    private var videoWidth:Int = 0
    private var videoHeight:Int = 0

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        var width = getDefaultSize(0, widthMeasureSpec)
        var height = getDefaultSize(0, heightMeasureSpec)
        // Until setVideoSize supplies a nonzero width and height, the size measured by super stays,
        // which also prevents dividing by zero.
        if (videoWidth == 0 || videoHeight == 0) {
            return
        }
        // Fill the screen width and keep the video's aspect ratio
        setMeasuredDimension(screenArray[0],screenArray[0] * videoHeight / videoWidth)
    }

    /**
     * Only stores the size. The caller must trigger a new layout for onMeasure to use it.
     */
    fun setVideoSize(width:Int,height:Int){
        videoWidth =width
        videoHeight = height
    }

}
