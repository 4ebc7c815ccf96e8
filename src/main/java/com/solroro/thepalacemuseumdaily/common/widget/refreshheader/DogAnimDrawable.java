/*
 * Draws each frame over a solid background, scaling the bitmap to a set height and centering it
 * horizontally on the screen and vertically within the drag distance. setHeight and
 * setTotalDragDistance must be called before the first frame is drawn. The scale and offsets are
 * computed on the first successful decode and kept for all later frames.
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

public class DogAnimDrawable extends IAnimDrawable implements Animatable {

    private BitmapFactory.Options mOptions;
    private Bitmap mTempBitmap;
    private Matrix mMatrix;
    private Paint mPaint;
    private int mHeight;
    private int mTotalDragDistance;
    private int mTranslateX;
    private int mTranslateY;
    private int mBackgroundColor;

    public DogAnimDrawable(Context context, View parent) {
        super(context, parent);
        mOptions = new BitmapFactory.Options();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mBackgroundColor = Color.parseColor("#2e2f3a");
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public void setTotalDragDistance(int totalDragDistance) {
        this.mTotalDragDistance = totalDragDistance;
    }

    @Override
    protected void drawBitmap(Canvas canvas, int currentFrameRes) {
        // The background is painted before decoding, so it still shows when a frame fails to
        // decode.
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
                    // Example: height 200 and a 400×100 frame give scale 2 and an 800×200 image.
                    // With screen width 1080 and drag distance 300, the offsets are 140 and 50.
                    scale = mHeight * 1.0f / mTempBitmap.getHeight();
                    mTranslateX = (int) ((AppInfo.SCREEN_WIDTH - mTempBitmap.getWidth() * scale) / 2);
                    mTranslateY = (int) ((mTotalDragDistance - mTempBitmap.getHeight() * scale) / 2);
                    mMatrix = new Matrix();
                    mMatrix.setScale(scale, scale);
                }
                // This translation is undone by the canvas restore in the base class draw.
                canvas.translate(mTranslateX, mTranslateY);
                canvas.drawBitmap(mTempBitmap, mMatrix, mPaint);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
