/*
 * Draws an upload percentage as a ring: a translucent white track with a white arc that grows
 * clockwise from the top. A single paint is reused for both arcs, with its colour switched between
 * them.
 */
package com.solroro.thepalacemuseumdaily.from20221129

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * A ring that fills clockwise from the top with an image's upload progress (ImgAdapter).
 */
class CircleProgressBar @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defInt: Int = 0
) : View(context, attributeSet, defInt) {
    private val mStroke = 3 * resources.displayMetrics.density
    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = mStroke
    }
    private val mRect = RectF()
    private var mProgress = 0

    /** Percent, kept within 0..100. */
    fun setProgress(progress: Int) {
        // The value is clamped so the sweep never exceeds a full circle: 150 becomes 100 and -5
        // becomes 0.
        mProgress = progress.coerceIn(0, 100)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        mRect.set(mStroke / 2, mStroke / 2, width - mStroke / 2, height - mStroke / 2)
        mPaint.color = 0x66FFFFFF
        canvas.drawArc(mRect, 0f, 360f, false, mPaint)
        mPaint.color = Color.WHITE
        // Each percent is 3.6 degrees, so 25 sweeps 90 degrees, a quarter of the ring.
        canvas.drawArc(mRect, -90f, mProgress * 3.6f, false, mPaint)
    }
}
