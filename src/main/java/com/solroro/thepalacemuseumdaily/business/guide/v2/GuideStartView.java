/*
 * Plays a looping frame-by-frame animation by decoding one raw image resource per frame and
 * drawing it scaled to the screen width. startLoopAnimation attaches an endless view Animation
 * whose progress picks an index into mLoopAnimResources. setNextFrameRes stores that id and
 * invalidates, and onDraw decodes the top-left 472x458 region of that resource, reusing the
 * previous bitmap, then draws it through a scale matrix. stopLoopAnimation clears the animation
 * but leaves the last frame id set, and the isPlay flag makes repeated start or stop calls do
 * nothing.
 */
package com.solroro.thepalacemuseumdaily.business.guide.v2;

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

public class GuideStartView extends View {
    public static final int DRAWABLE_WIDTH = 472;
    public static final int DRAWABLE_HEIGHT = 458;

    /**
     * Milliseconds each frame is shown; the loop length is the frame count times this.
     */
    private static final int ANIMATION_FRAME_DURATION = 33;

    /**
     * Region decoded from every frame, starting at the top-left of the source image.
     */
    private Rect mRect = new Rect(0, 0, DRAWABLE_WIDTH, DRAWABLE_HEIGHT);
    private float mScale;
    private boolean isPlay = false;
    private Animation mLoopAnim;
    /**
     * Zero means no frame has been chosen yet, and onDraw draws nothing.
     */
    private int mCurrentFrameRes = 0;

    private BitmapFactory.Options mOptions;
    private Bitmap mTempBitmap;
    private Matrix mMatrix;
    private Paint mPaint;

    public GuideStartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The frames are laid out for a 1242-pixel width, so a SCREEN_WIDTH of 1080 gives a scale
        // of about 0.87.
        mScale = AppInfo.SCREEN_WIDTH / 1242f;
        mOptions = new BitmapFactory.Options();
        mMatrix = new Matrix();
        mMatrix.setScale(mScale, mScale);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    public float getScale() {
        return mScale;
    }

    public void startLoopAnimation() {
        if (isPlay) {
            return;
        }
        isPlay = true;

        // The Animation transforms nothing. It only uses its linear progress as a clock to pick a
        // frame each time the view animates.
        mLoopAnim = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                // With 46 frames, progress 0.5 gives index 23. Progress can reach exactly 1.0,
                // which gives 46, so the next line clamps it to 45.
                int index = (int) (mLoopAnimResources.length * interpolatedTime);
                index = index >= mLoopAnimResources.length ? mLoopAnimResources.length - 1 : index;

                setNextFrameRes(mLoopAnimResources[index]);
            }
        };
        mLoopAnim.setInterpolator(new LinearInterpolator());
        mLoopAnim.setRepeatCount(Animation.INFINITE);
        mLoopAnim.setRepeatMode(Animation.RESTART);
        // 46 frames at 33 ms each is a 1518 ms loop, restarted forever.
        mLoopAnim.setDuration(mLoopAnimResources.length * ANIMATION_FRAME_DURATION);
        startAnimation(mLoopAnim);
    }

    public void stopLoopAnimation() {
        if (!isPlay) {
            return;
        }
        isPlay = false;

        clearAnimation();
    }

    private void setNextFrameRes(int nextFrameRes) {
        mCurrentFrameRes = nextFrameRes;
        // Invalidating makes onDraw run and decode the newly chosen frame.
        invalidate();
    }

    private int[] mLoopAnimResources = {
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

    @Override
    protected void onDraw(Canvas canvas) {
        if (mCurrentFrameRes == 0) {
            return;
        }

        // The resource stream is reopened and decoded on every draw. try-with-resources closes it
        // even if decoding throws.
        try (InputStream inputStream = getContext().getResources().openRawResource(mCurrentFrameRes)) {
            BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(inputStream, false);

            // After the first frame, the previous bitmap is handed back as inBitmap so each decode
            // writes into the same mutable bitmap instead of allocating a new one.
            if (mTempBitmap != null) {
                mOptions.inMutable = true;
                mOptions.inBitmap = mTempBitmap;
            }
            mTempBitmap = decoder.decodeRegion(mRect, mOptions);
            // The decoder is only needed for this single region, so it is released at once.
            decoder.recycle();

            mPaint.setAlpha(255);
            canvas.drawBitmap(mTempBitmap, mMatrix, mPaint);
        } catch (Resources.NotFoundException e) {
            // A missing resource or a read failure is only logged, and this frame is skipped.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
