/*
 * Common base for the guide pages: each page reacts to a horizontal scroll offset and may run an
 * entrance animation, reporting its start, frames and end to one listener set from outside.
 */
package com.solroro.thepalacemuseumdaily.business.guide.v2.fragment;

import com.evlalor.common.fragment.BaseFragment;
import com.nineoldandroids.animation.ValueAnimator;

public abstract class BaseGuideFrag extends BaseFragment {

    protected AnimatorUpdateListener mAnimatorUpdateListener;

    public void setAnimUpdateListener(AnimatorUpdateListener listener) {
        mAnimatorUpdateListener = listener;
    }

    public abstract void onScrollChangedOffsetPixels(int offsetPixels);

    public abstract void startAnimation();

    @Override
    public void onDestroy() {
        // Subclasses null-check this field before calling it, so animator callbacks that arrive
        // later report nothing.
        mAnimatorUpdateListener = null;

        super.onDestroy();
    }

    public interface AnimatorUpdateListener {
        void onAnimationStart();

        void onAnimationEnd();

        void onAnimationUpdate(ValueAnimator valueAnimator);
    }
}
