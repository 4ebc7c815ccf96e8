/*
 * A pull-to-refresh header drawable that paints a solid background and one bitmap frame, picked
 * from arrays of drawable resource ids. While the user drags, pull() maps the drag distance to a
 * pull frame. start() runs the one-shot start sequence on the parent view, and that sequence then
 * hands off to the infinitely repeating loop sequence. Every frame change goes through
 * setNextFrameRes, which stores the resource id and invalidates. draw() then decodes that resource
 * when it is drawn. The setters and pull() do nothing while playing, so frames must be configured
 * before start().
 */
package com.solroro.thepalacemuseumdaily.common.widget.refreshheader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

public class AnimDrawable extends Drawable implements Animatable {
    private static final String TAG = AnimDrawable.class.getSimpleName();
    private final static int ANIMATION_FRAME_DURATION = 50;
    /**
     * Target width-to-height ratio of the header. It also sets the full drag distance to screen
     * width divided by 3.83, so a 1080 px wide screen gives 281 px.
     */
    private final static float SCALE = 3.83f;
    private Context mContext;
    private View mParent;
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * -1 means the scale and matrix are not computed yet. They are computed from the first frame
     * decoded and then kept for every later frame.
     */
    private float mScale = -1;
    private Paint mPaint;
    private Matrix mMatrix;
    /**
     * 0 means no frame has been chosen yet, and draw() then paints nothing.
     */
    private int mCurrentFrameRes = 0;
    private Bitmap mTempBitmap;
    private boolean isPlay = false;
    private Rect mRect;
    private BitmapFactory.Options mOptions;
    private BitmapFactory.Options mTempOptions;

    private int[] mPullResources;
    private int[] mStartAnimResources;
    private int[] mLoopAnimResources;
    private Animation mStartAnim;
    private Animation mLoopAnim;
    private int mTotalDragDistance;

    public AnimDrawable(Context context, View parent) {
        this.mContext = context;
        this.mParent = parent;
        init();
    }

    private void init() {
        mScreenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        mScreenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
        mTotalDragDistance = (int) (mScreenWidth / SCALE);
        mOptions = new BitmapFactory.Options();
        mTempOptions = new BitmapFactory.Options();
        mMatrix = new Matrix();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    /**
     * Ignored while playing, so the frames can't change during an animation.
     */
    public void setPullResources(int[] resources) {
        if (isPlay) {
            return;
        }
        this.mPullResources = resources;
    }

    public void setStartAnimResources(int[] resources) {
        if (isPlay) {
            return;
        }
        mStartAnim = null;
        this.mStartAnimResources = resources;
        if (mStartAnimResources == null || mStartAnimResources.length == 0) {
            return;
        }
        // The frame index is length times interpolated time, so with 10 frames a time of 0.55
        // shows frame 5. At time 1.0 the index equals the length, which the next check clamps to
        // the last frame.
        mStartAnim = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                int frameNum = (int) (mStartAnimResources.length * interpolatedTime);
                if (frameNum >= mStartAnimResources.length) {
                    frameNum = mStartAnimResources.length - 1;
                }
                AnimDrawable.this.setNextFrameRes(mStartAnimResources[frameNum]);
            }
        };
        mStartAnim.setInterpolator(new LinearInterpolator());
        // Each frame gets 50 ms, so 10 frames last 500 ms.
        mStartAnim.setDuration(mStartAnimResources.length * ANIMATION_FRAME_DURATION);
        mStartAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Chains to the loop only while still playing. stop() clears isPlay before
                // clearing the animation, so a stopped run does not restart the loop here.
                if (isPlay && mLoopAnim != null) {
                    mParent.startAnimation(mLoopAnim);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public void setLoopAnimResources(int[] resources) {
        if (isPlay) {
            return;
        }
        mLoopAnim = null;
        this.mLoopAnimResources = resources;
        if (mLoopAnimResources == null || mLoopAnimResources.length == 0) {
            return;
        }
        mLoopAnim = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                int frameNum = (int) (mLoopAnimResources.length * interpolatedTime);
                if (frameNum >= mLoopAnimResources.length) {
                    frameNum = mLoopAnimResources.length - 1;
                }
                AnimDrawable.this.setNextFrameRes(mLoopAnimResources[frameNum]);
            }
        };
        mLoopAnim.setInterpolator(new LinearInterpolator());
        //无限循环
        mLoopAnim.setRepeatCount(Animation.INFINITE);
        //从头重新播放
        mLoopAnim.setRepeatMode(Animation.RESTART);
        // Same 50 ms per frame; each pass through the loop replays every frame once.
        mLoopAnim.setDuration(mLoopAnimResources.length * ANIMATION_FRAME_DURATION);
    }

    public void pull(int move) {
        if (isPlay) {
            return;
        }
        // The drag is mapped to a fraction of the full drag distance, capped at 1. For example,
        // with a distance of 281 px, a move of 140 px and 20 frames, the fraction is 0.498 and
        // frame 9 is shown.
        float percent = move * 1f / mTotalDragDistance;
        if (percent > 1f) {
            percent = 1;
        }
        if (mPullResources == null || mPullResources.length == 0) {
            return;
        }
        int frameNum = (int) (mPullResources.length * percent);
        if (frameNum >= mPullResources.length) {
            frameNum = mPullResources.length - 1;
        }
        AnimDrawable.this.setNextFrameRes(mPullResources[frameNum]);
    }

    @Override
    public void draw(Canvas canvas) {
        if (mCurrentFrameRes == 0) {
            return;
        }

        int count = canvas.save();

        // Fills the whole canvas before the bitmap, so transparent or uncovered areas show this
        // color.
        canvas.drawColor(Color.parseColor("#0084f6"));
        drawBitmap(canvas);

        canvas.restoreToCount(count);
    }

    private void drawBitmap(Canvas canvas) {
        try {
            mOptions.inMutable = false;
            mOptions.inBitmap = null;
            // A bounds-only decode reads the image size without allocating pixels. A failed read
            // leaves the size at zero or below and skips drawing.
            mTempOptions.inJustDecodeBounds = true;
            mTempOptions.inSampleSize = 1;
            BitmapFactory.decodeResource(getContext().getResources(), mCurrentFrameRes, mTempOptions);
            if (mTempOptions.outWidth <= 0 || mTempOptions.outHeight <= 0) {
                return;
            }
            mTempOptions.inJustDecodeBounds = false;
            // Integer division makes a 2160 px wide image on a 1080 px screen decode at half size.
            // An image narrower than the screen gives 0, which is raised to 1 because 1 means no
            // subsampling.
            mTempOptions.inSampleSize = mTempOptions.outWidth / mScreenWidth;
            if (mTempOptions.inSampleSize == 0) {
                mTempOptions.inSampleSize = 1;
            }
            if (mTempBitmap != null) {
                mOptions.inMutable = true;
                mOptions.inBitmap = mTempBitmap;
            } else {
                mOptions.inMutable = false;
                mOptions.inBitmap = null;
            }
            mTempBitmap = BitmapFactory.decodeResource(getContext().getResources(), mCurrentFrameRes, mTempOptions);

            // A frame wider than the 3.83 ratio is scaled so that height times 3.83 fills the
            // screen width, and is shifted left to crop it centered. For example, a 1000x200 image
            // on a 1080 px screen gets a scale of about 1.41 and a shift of about -165 px. Any
            // other frame is scaled to the screen width and shifted vertically by half the
            // difference to the ideal height.
            if (mScale == -1) {
                float whRatio = mTempBitmap.getWidth() * 1f / mTempBitmap.getHeight();
                //按SCALE宽高比缩放到屏幕宽度并居中
                if (whRatio > SCALE) {
                    mScale = mScreenWidth / (mTempBitmap.getHeight() * SCALE);
                    mMatrix.setScale(mScale, mScale);
                    mMatrix.postTranslate((mTempBitmap.getHeight() * SCALE - mTempBitmap.getWidth()) * mScale / 2, 0);
                } else {
                    mScale = mScreenWidth / (float) mTempBitmap.getWidth();
                    mMatrix.setScale(mScale, mScale);
                    mMatrix.postTranslate(0, (mTempBitmap.getWidth() / SCALE - mTempBitmap.getHeight()) * mScale / 2);
                }
            }
            canvas.drawBitmap(mTempBitmap, mMatrix, mPaint);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both the parent view and the drawable are invalidated so that the new frame is redrawn
     * wherever the drawable is hosted.
     */
    private void setNextFrameRes(int nextFrameRes) {
        this.mCurrentFrameRes = nextFrameRes;
        //父容器刷新
        mParent.invalidate();
        //自己刷新
        invalidateSelf();
    }

    @Override
    public void start() {
        if (isPlay) {
            return;
        }
        Animation playAnim = null;
        // The start sequence is preferred. With only a loop, the loop starts directly. With
        // neither, nothing plays and isPlay stays false.
        if (mStartAnim != null) {
            playAnim = mStartAnim;
        } else if (mLoopAnim != null) {
            playAnim = mLoopAnim;
        }
        if (playAnim != null) {
            isPlay = true;
            // Reset so that an animation object reused from an earlier run begins again at time
            // zero.
            playAnim.reset();
            mParent.startAnimation(playAnim);
        }

    }

    @Override
    public void stop() {
        if (isPlay) {
            isPlay = false;
            mParent.clearAnimation();
        }
    }

    /**
     * The drag length, in pixels, that maps to the last pull frame. Callers can use it to scale
     * gesture distances.
     */
    public int getTotalDragDistance() {
        return mTotalDragDistance;
    }

    @Override
    public boolean isRunning() {
        return isPlay;
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        // Translucent, because frames are bitmaps that may carry transparency.
        return PixelFormat.TRANSLUCENT;
    }

    private Context getContext() {
        return mContext;
    }

    /**
     * Restarts the loop from its beginning if the drawable is still marked as playing. The hosting
     * view has to call this itself when it is attached again, because the animation runs on the
     * parent view.
     */
    public void onAttachedToWindow() {
        if (isPlay && mLoopAnim != null) {
            mLoopAnim.reset();
            mParent.startAnimation(mLoopAnim);
        }
    }

}
