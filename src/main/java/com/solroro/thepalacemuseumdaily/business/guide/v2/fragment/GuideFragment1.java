/*
 * Guide page one: its subtitle drifts with the scroll offset, and its entrance animation slides a
 * black background in from the right. startAnimation reports start to the shared listener,
 * forwards every animator frame, and reports end once whether the animation finishes or is
 * cancelled. hideBlackBg lets a caller hide that background again.
 */
package com.solroro.thepalacemuseumdaily.business.guide.v2.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.evlalor.common.utils.AppInfo;
import com.solroro.thepalacemuseumdaily.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

public class GuideFragment1 extends BaseGuideFrag {

    private View mView;
    private View mIvSubtitle;
    private View mBlackBg;
    private int mDefaultRightMargin;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_guide1, null);

        init();
        return mView;
    }

    private void init() {
        // A 20 dp base margin in pixels, for example 60 at density 3; the scroll offset is added
        // on top of it.
        mDefaultRightMargin = (int) (AppInfo.SCREEN_DENSITY * 20);

        mIvSubtitle = mView.findViewById(R.id.fragment_guide1_subtitle);
        mBlackBg = mView.findViewById(R.id.fragment_guide1_black_bg);
    }

    public boolean isBlackBgVisiable() {
        return mBlackBg.getVisibility() == View.VISIBLE;
    }

    public void hideBlackBg() {
        if (isBlackBgVisiable()) {
            mBlackBg.setVisibility(View.GONE);
        }
    }

    @Override
    public void onScrollChangedOffsetPixels(int offsetPixels) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mIvSubtitle.getLayoutParams();

        // The subtitle moves at 80% of the offset: offset 100 at density 3 gives 80 + 60 = 140 px
        // right margin.
        layoutParams.rightMargin = (int) (offsetPixels * 0.8f + mDefaultRightMargin);

        mIvSubtitle.setLayoutParams(layoutParams);
    }

    @Override
    public void startAnimation() {
        // Slides the background over 500 ms from one full screen width to one third of a width to
        // the right of its laid-out position.
        final ObjectAnimator anim = ObjectAnimator.ofFloat(mBlackBg, "translationX",
                new float[]{AppInfo.SCREEN_WIDTH, AppInfo.SCREEN_WIDTH / 3}).setDuration(500);
        anim.addListener(new Animator.AnimatorListener() {
            // A cancelled animator also calls onAnimationEnd, so this flag keeps the listener from
            // hearing the end twice.
            private boolean mEndReported;

            @Override
            public void onAnimationStart(Animator animation) {
                // The background becomes visible only once the animation starts, by which point it
                // is already shifted off to the right.
                mBlackBg.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mEndReported && mAnimatorUpdateListener != null) {
                    mEndReported = true;
                    mAnimatorUpdateListener.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (!mEndReported && mAnimatorUpdateListener != null) {
                    mEndReported = true;
                    mAnimatorUpdateListener.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (mAnimatorUpdateListener != null) {
                    mAnimatorUpdateListener.onAnimationUpdate(animation);
                }
            }
        });

        // The listener hears the start before the animator runs, so it sees onAnimationStart ahead
        // of any update.
        if (mAnimatorUpdateListener != null) {
            mAnimatorUpdateListener.onAnimationStart();
        }
        anim.start();
    }

    @Override
    public void onDestroy() {
        mView = null;
        mIvSubtitle = null;
        super.onDestroy();
    }
}
