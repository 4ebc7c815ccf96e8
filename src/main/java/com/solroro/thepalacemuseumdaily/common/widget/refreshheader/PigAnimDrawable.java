/*
 * Paints each frame over a white background, scaled so its height equals the value given to
 * setHeight. It is centered across the screen width and within the total drag distance. The matrix
 * and offsets are built once, on the first frame that decodes, so both sizes must be set before
 * drawing begins. prepare starts the animation immediately.
 */
package com.solroro.thepalacemuseumdaily.common.widget.refreshheader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Animatable;
import android.view.View;

import com.evlalor.common.utils.AppInfo;

public class PigAnimDrawable extends IAnimDrawable implements Animatable {

    private BitmapFactory.Options mOptions;
    private Bitmap mTempBitmap;
    private Matrix mMatrix;
    private Paint mPaint;
    private int mHeight;
    private int mTotalDragDistance;
    private int mTranslateX;
    private int mTranslateY;
    private int mBackgroundColor;

    public PigAnimDrawable(Context context, View parent) {
        super(context, parent);
        mOptions = new BitmapFactory.Options();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mBackgroundColor = Color.parseColor("#ffffff");
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public void setTotalDragDistance(int totalDragDistance) {
        this.mTotalDragDistance = totalDragDistance;
    }

    @Override
    public void prepare() {
        super.prepare();
        start();
    }

    @Override
    protected void drawBitmap(Canvas canvas, int currentFrameRes) {
        canvas.drawColor(mBackgroundColor);
        float scale;
        try {
            if (mTempBitmap != null) {
                mOptions.inMutable = true;
                mOptions.inBitmap = mTempBitmap;
            }
            // Reuses the previous frame's bitmap as the decode target when one exists, instead of
            // allocating a new one.
            mTempBitmap = BitmapFactory.decodeResource(getContext().getResources(), currentFrameRes, mOptions);
            if (mTempBitmap != null) {
                if (mMatrix == null) {
                    // Example: height 120 and a 240×60 frame give scale 2, drawn 480×120. A 1080
                    // screen and drag distance 200 give offsets 300 and 40.
                    scale = mHeight * 1.0f / mTempBitmap.getHeight();
                    mTranslateX = (int) ((AppInfo.SCREEN_WIDTH - mTempBitmap.getWidth() * scale) / 2);
                    mTranslateY = (int) ((mTotalDragDistance - mTempBitmap.getHeight() * scale) / 2);
                    mMatrix = new Matrix();
                    mMatrix.setScale(scale, scale);
                }
                canvas.translate(mTranslateX, mTranslateY);
                canvas.drawBitmap(mTempBitmap, mMatrix, mPaint);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
