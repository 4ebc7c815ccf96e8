/*
 * Draws each frame over a white background, scaling the bitmap to a set height and centering it
 * horizontally on the screen and vertically within the drag distance. The scale and offsets are
 * computed on the first successful decode and reused. For that reason setHeight and
 * setTotalDragDistance must be set before the first draw. Unlike the pull-driven flow, prepare
 * starts playback directly.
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

public class MouseAnimDrawable extends IAnimDrawable implements Animatable {

    private BitmapFactory.Options mOptions;
    private Bitmap mTempBitmap;
    private Matrix mMatrix;
    private Paint mPaint;
    private int mHeight;
    private int mTotalDragDistance;
    private int mTranslateX;
    private int mTranslateY;
    private int mBackgroundColor;

    public MouseAnimDrawable(Context context, View parent) {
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
        // Painted outside the try block, so the background appears even when decoding fails.
        canvas.drawColor(mBackgroundColor);
        float scale;
        try {
            if (mTempBitmap != null) {
                mOptions.inMutable = true;
                mOptions.inBitmap = mTempBitmap;
            }
            mTempBitmap = BitmapFactory.decodeResource(getContext().getResources(), currentFrameRes, mOptions);
            if (mTempBitmap != null) {
                if (mMatrix == null) {
                    // Example: height 150 and a 300×100 frame give scale 1.5 and a 450×150 image.
                    // With screen width 1080 and drag distance 250, the offsets are 315 and 50.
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
