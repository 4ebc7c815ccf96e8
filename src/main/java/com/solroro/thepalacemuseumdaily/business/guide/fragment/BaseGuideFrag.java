/*
 * Base for the guide pages. Each subclass moves its content by the page scroll offset it is given
 * and can run an entry animation, reporting start, progress and end through an optional listener
 * that onDestroy drops.
 */
package com.solroro.thepalacemuseumdaily.business.guide.fragment;

import com.evlalor.common.fragment.BaseFragment;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * 引导页Frag的基类
 */
public abstract class BaseGuideFrag extends BaseFragment {

    public void setAnimUpdateListener(AnimatorUpdateListener animUpdateListener) {
        mAnimatorUpdateListener = animUpdateListener;
    }

    @Override
    public void onDestroy() {
        mAnimatorUpdateListener = null;
        super.onDestroy();
    }
    /**
     * 接收滑动距离
     * @param positionOffsetPixels 页面滑动的距离像素偏移值
     */
    public abstract void onScrollChangedOffsetPixels(int positionOffsetPixels);

    /**
     * 开始动画
     */
    public abstract void startAnimation();

    public interface AnimatorUpdateListener{
        void onAnimationUpdate(ValueAnimator animation);

        void onAnimationStart();

        void onAnimationEnd();
    }

    /**
     * Null until setAnimUpdateListener is called and again after onDestroy, so subclasses check it
     * before every callback.
     */
    protected AnimatorUpdateListener mAnimatorUpdateListener;
}
