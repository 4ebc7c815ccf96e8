/*
 * Draws each animation frame by decoding a fixed top-left region of a raw image resource and
 * scaling it so its width fills the screen. init runs from the constructor and computes the scale,
 * matrix, region and paint once. drawBitmap is called by the base class with the current frame id.
 * It reopens the resource on every call and decodes into the previous frame's bitmap when one
 * exists. Subclasses change the region by overriding the size getters or init.
 */
package com.solroro.thepalacemuseumdaily.common.widget.refreshheader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class DefaultAnimDrawable extends IAnimDrawable implements Animatable {

    protected BitmapFactory.Options mOptions;
    private float mScale;
    protected Rect mRect;
    private Bitmap mTempBitmap;
    private int mScreenWidth;
    // 图片的缩放只需要计算一次，保存之，用于减少计算消耗
    private Matrix mMatrix;
    private Paint mPaint;

    public DefaultAnimDrawable(Context context, View parent) {
        super(context, parent);
        init();
    }

    /**
     * This runs inside the constructor, so overrides execute before subclass field initializers.
     * Example: a 1080-pixel-wide screen gives scale 1080/621 ≈ 1.74, so the 162-pixel-high region
     * draws about 282 pixels tall.
     */
    protected void init() {
        mScreenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        mScale = (float) mScreenWidth / getDrawableWidth();
        mRect = new Rect(0, 0, getDrawableWidth(), getDrawableHeight());
        mOptions = new BitmapFactory.Options();
        mMatrix = new Matrix();
        mMatrix.setScale(mScale, mScale);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    @Override
    protected void drawBitmap(Canvas canvas, int currentFrameRes) {
        InputStream is = null;
        BitmapRegionDecoder bitmapRegionDecoder = null;
        try {
            is = getContext().getResources().openRawResource(currentFrameRes);
            bitmapRegionDecoder = BitmapRegionDecoder.newInstance(is, false);
            if (mTempBitmap != null) {
                // inBitmap reuse needs a mutable target, and decoding into the previous frame's
                // bitmap avoids a new allocation per frame.
                mOptions.inMutable = true;
                mOptions.inBitmap = mTempBitmap;
            }
            mTempBitmap = bitmapRegionDecoder.decodeRegion(mRect, mOptions);
            canvas.drawBitmap(mTempBitmap, mMatrix, mPaint);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The decoder and stream are released whether or not decoding succeeds.
            if (bitmapRegionDecoder != null) {
                bitmapRegionDecoder.recycle();
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    protected int getDrawableHeight() {
        return 162;
    }

    protected int getDrawableWidth() {
        return 621;
    }
}
