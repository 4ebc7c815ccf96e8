/*
 * Plays a looping frame-by-frame animation from 46 raw image resources, decoding one frame on each
 * draw. startLoopAnimation installs a view Animation whose applyTransformation turns linear time
 * into a frame index, records that resource id and invalidates. onDraw then opens the recorded
 * resource, decodes its fixed top-left region into a bitmap reused between frames, and draws it
 * through a matrix scaled by mScale. The isPlay flag makes start and stop calls harmless when
 * repeated. Stopping leaves the last frame id in place, so that frame keeps being drawn.
 */
package com.solroro.thepalacemuseumdaily.business.guide;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.evlalor.common.utils.AppInfo;
import com.solroro.thepalacemuseumdaily.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * 引导页中逐帧播放的荷包动画View
 */
public class GuideStartView extends View {

    public static final int DRAWABLE_WIDTH = 472;
    public static final int DRAWABLE_HEIGHT = 458;
    /**
     * Integer division gives 33 ms per frame, so one pass over the 46 frames lasts 46 × 33 = 1518
     * ms.
     */
    private static final int ANIMATION_FRAME_DURATION = 1000 / 30;

    private boolean isPlay = false;
    /**
     * Zero means no frame has been chosen yet, and onDraw draws nothing until the animation sets
     * one.
     */
    private int mCurrentFrameRes = 0;

    private Matrix mMatrix;
    private float mScale;

    private Paint mPaint;

    /**
     * Only this region of each frame resource is decoded, so pixels outside the 472 × 458 area at
     * the top left are never shown.
     */
    private Rect mRect = new Rect(0, 0, DRAWABLE_WIDTH, DRAWABLE_HEIGHT);

    /**
     * Holds the last decoded frame; from the second draw on it is passed as inBitmap, so the next
     * decode writes into it instead of allocating a new bitmap.
     */
    private Bitmap mTempBitmap;
    private BitmapFactory.Options mOptions;

    private Animation mLoopAnim;

    public GuideStartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The same factor is applied on both axes by mMatrix and is returned by getScale.
        mScale = AppInfo.SCREEN_WIDTH/1242f;

        mOptions = new BitmapFactory.Options();
        mMatrix = new Matrix();
        mMatrix.setScale(mScale,mScale);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    public float getScale() {
        return mScale;
    }

    /**
     * 循环动画资源
     */
    private int[] mLoopAnimResources = new int[]{
            R.raw.hebao_00000,
            R.raw.hebao_00001,
            R.raw.hebao_00002,
            R.raw.hebao_00003,
            R.raw.hebao_00004,
            R.raw.hebao_00005,
            R.raw.hebao_00006,
            R.raw.hebao_00007,
            R.raw.hebao_00008,
            R.raw.hebao_00009,
            R.raw.hebao_00010,
            R.raw.hebao_00011,
            R.raw.hebao_00012,
            R.raw.hebao_00013,
            R.raw.hebao_00014,
            R.raw.hebao_00015,
            R.raw.hebao_00016,
            R.raw.hebao_00017,
            R.raw.hebao_00018,
            R.raw.hebao_00019,
            R.raw.hebao_00020,
            R.raw.hebao_00021,
            R.raw.hebao_00022,
            R.raw.hebao_00023,
            R.raw.hebao_00024,
            R.raw.hebao_00025,
            R.raw.hebao_00026,
            R.raw.hebao_00027,
            R.raw.hebao_00028,
            R.raw.hebao_00029,
            R.raw.hebao_00030,
            R.raw.hebao_00031,
            R.raw.hebao_00032,
            R.raw.hebao_00033,
            R.raw.hebao_00034,
            R.raw.hebao_00035,
            R.raw.hebao_00036,
            R.raw.hebao_00037,
            R.raw.hebao_00038,
            R.raw.hebao_00039,
            R.raw.hebao_00040,
            R.raw.hebao_00041,
            R.raw.hebao_00042,
            R.raw.hebao_00043,
            R.raw.hebao_00044,
            R.raw.hebao_00045
    };

    /**
     * 开始循环动画
     */
    public void startLoopAnimation() {
        if (!isPlay) {
            isPlay = true;
            mLoopAnim = new Animation() {
                @Override
                public void applyTransformation(float interpolatedTime, Transformation t) {
                    // With linear interpolation the index grows evenly: at time 0.5 it is 46 × 0.5
                    // = 23, while at exactly 1.0 it would be 46, so it is clamped to the last
                    // index, 45.
                    int currFrame = (int) ((float) mLoopAnimResources.length * interpolatedTime);
                    if (currFrame >= mLoopAnimResources.length) {
                        currFrame = mLoopAnimResources.length - 1;
                    }
                    setNextFrameRes(mLoopAnimResources[currFrame]);
                }
            };
            mLoopAnim.setInterpolator(new LinearInterpolator());
            mLoopAnim.setRepeatCount(Animation.INFINITE);
            mLoopAnim.setRepeatMode(Animation.RESTART);
            // Gives each frame one ANIMATION_FRAME_DURATION slot per pass; INFINITE with RESTART
            // jumps back to frame 0 after frame 45.
            mLoopAnim.setDuration(mLoopAnimResources.length * ANIMATION_FRAME_DURATION);
            startAnimation(mLoopAnim);
        }
    }

    /**
     * 停止循环动画
     */
    public void stopLoopAnimation() {
        if (isPlay) {
            isPlay = false;
            // Cancels the animation but keeps mCurrentFrameRes, so the view still shows the frame
            // it stopped on.
            clearAnimation();
        }
    }

    private void setNextFrameRes(int frameRes) {
        mCurrentFrameRes = frameRes;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mCurrentFrameRes != 0) {
            try (InputStream is = getContext().getResources().openRawResource(mCurrentFrameRes)) {
                BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(is, false);
                if(mTempBitmap!=null){
                    // Reuse needs a mutable target, so both options are set only once a previous
                    // bitmap exists; the first decode allocates a fresh one.
                    mOptions.inMutable = true;
                    mOptions.inBitmap = mTempBitmap;
                }
                mTempBitmap = decoder.decodeRegion(mRect,mOptions);
                // The decoder is built for each draw from the opened stream and released right
                // after decoding, while the bitmap it returned stays in mTempBitmap.
                decoder.recycle();
                mPaint.setAlpha(255);
                canvas.drawBitmap(mTempBitmap, mMatrix, mPaint);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
