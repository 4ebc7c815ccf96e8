/*
 * Base for frame-by-frame refresh-header drawables. It holds arrays of frame resource ids and
 * picks the current one, while subclasses decode and paint it in drawBitmap. Pull frames are
 * chosen directly from a drag percentage. The start and loop sequences are played by View
 * Animations run on the parent view, whose applyTransformation maps elapsed time to a frame index.
 * Each frame change stores the id and invalidates both the parent and this drawable. start plays
 * the start sequence once and then the looping one. While playing, pull and the frame-array
 * setters are ignored.
 */
package com.solroro.thepalacemuseumdaily.common.widget.refreshheader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

public abstract class IAnimDrawable extends Drawable implements Animatable {

    private Animation mStartAnim;
    private Animation mLoopAnim;
    /**
     * Zero means no frame has been chosen yet, and draw paints nothing.
     */
    private int mCurrentFrameRes = 0;
    private int[] mPullResources;
    private int[] mStartAnimResources;
    private int[] mLoopAnimResources;
    private View mParent;
    private Context mContext;
    private boolean isPlay = false;
    /**
     * This is milliseconds per frame. It is static, so setDuration changes it for every instance.
     * It only affects sequences set afterwards, because each duration is fixed inside its setter.
     */
    private static int ANIMATION_FRAME_DURATION = 50;

    public IAnimDrawable(Context context, View parent) {
        mContext = context;
        mParent = parent;
    }

    /**
     * Empty hook; some subclasses override it to start playback at once.
     */
    public void prepare() {

    }

    public void setPullResources(int[] pullResources) {
        if (isPlay) {
            return;
        }
        this.mPullResources = pullResources;
    }

    /**
     * 设置满足拉手条件之后的的动画资源id
     *
     * @param animResources 动画资源id
     */
    public void setStartAnimResources(int[] animResources) {
        if (isPlay) {
            return;
        }
        mStartAnim = null;
        mStartAnimResources = animResources;
        if (animResources != null && animResources.length != 0) {
            mStartAnim = new Animation() {
                @Override
                public void applyTransformation(float interpolatedTime, Transformation t) {
                    // With linear interpolation, time fraction t selects frame floor(length × t).
                    // At t = 1 this equals length, hence the clamp.
                    int index = (int) (mStartAnimResources.length * interpolatedTime);
                    index = index >= mStartAnimResources.length ? mStartAnimResources.length - 1 : index; // 避免数组越界
                    setNextFrameRes(mStartAnimResources[index]);
                }
            };
            mStartAnim.setInterpolator(new LinearInterpolator());
            // Example: 10 frames at 50 ms each give a 500 ms run.
            mStartAnim.setDuration(ANIMATION_FRAME_DURATION * mStartAnimResources.length);
            // 动画结束添加loop动画
            mStartAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The loop starts only if playback was not stopped while the start sequence
                    // ran.
                    if (isPlay && mLoopAnim != null) {
                        mParent.startAnimation(mLoopAnim);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    /**
     * 设置满足更新条件之后的的动画资源id
     *
     * @param animResources 动画资源id
     */
    public void setLoopAnimResources(int[] animResources) {
        if (isPlay) {
            return;
        }
        mLoopAnim = null;
        mLoopAnimResources = animResources;
        if (animResources != null && animResources.length != 0) {
            mLoopAnim = new Animation() {
                @Override
                public void applyTransformation(float interpolatedTime, Transformation t) {
                    int index = (int) (mLoopAnimResources.length * interpolatedTime);
                    index = index >= mLoopAnimResources.length ? mLoopAnimResources.length - 1 : index; // 避免数组越界
                    setNextFrameRes(mLoopAnimResources[index]);
                }
            };
            mLoopAnim.setInterpolator(new LinearInterpolator());
            // It repeats until stop clears the parent's animation.
            mLoopAnim.setRepeatCount(Animation.INFINITE);
            mLoopAnim.setRepeatMode(Animation.RESTART);
            mLoopAnim.setDuration(ANIMATION_FRAME_DURATION * mLoopAnimResources.length);
        }
    }

    public void pull(float percent) {
        if (isPlay) {
            return;
        }
        if (percent > 1f) {
            percent = 1f;
        }
        if (mPullResources == null || mPullResources.length == 0) {
            return;
        }
        // Example: 10 frames and percent 0.35 give index 3. Percent 1 gives 10, which is clamped
        // to the last frame, 9.
        int index = (int) (mPullResources.length * percent);
        index = index >= mPullResources.length ? mPullResources.length - 1 : index; // 避免数组越界
        int nextRes = mPullResources[index];
        setNextFrameRes(nextRes);
    }

    @Override
    public void draw(Canvas canvas) {
        if (mCurrentFrameRes == 0) {
            return;
        }
        int state = canvas.save();
        // Turns on anti-aliasing and bitmap filtering for whatever the subclass draws. The save
        // and restore keep this filter, and any subclass translate, from affecting later drawing.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        drawBitmap(canvas, mCurrentFrameRes);
        canvas.restoreToCount(state);
    }

    private void setNextFrameRes(int frameRes) {
        mCurrentFrameRes = frameRes;
        mParent.invalidate();
        invalidateSelf(); // 子类drawable也需要刷新
    }

    @Override
    public void start() {
        if (isPlay) {
            return;
        }
        Animation animation;
        // The start sequence is preferred. The loop is used directly when no start sequence was
        // set, and nothing plays if neither exists.
        if (mStartAnim != null) {
            animation = mStartAnim;
        } else {
            animation = mLoopAnim;
        }
        if (animation == null) {
            return;
        }
        isPlay = true;
        // reset lets the same Animation object replay from its beginning.
        animation.reset();
        mParent.startAnimation(animation);
    }

    @Override
    public void stop() {
        if (!isPlay) {
            return;
        }
        // isPlay is cleared first, so the start sequence's end listener, if it fires, does not
        // launch the loop.
        isPlay = false;
        mParent.clearAnimation();
    }

    @Override
    public boolean isRunning() {
        return isPlay;
    }

    protected Context getContext() {
        return mContext;
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public void setDuration(int duration) {
        this.ANIMATION_FRAME_DURATION = duration;
    }

    protected abstract void drawBitmap(Canvas canvas, int currentFrameRes);
}
