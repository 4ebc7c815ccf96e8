/*
 * Guide page one: its subtitle drifts right as the page scrolls, and its entry animation slides a
 * black background in from the right edge. startAnimation builds an ObjectAnimator on
 * translationX, shows the background when the slide begins, and forwards every frame to the shared
 * listener. It reports the end on either finish or cancel, and sends the start callback just
 * before the animator starts.
 */
package com.solroro.thepalacemuseumdaily.business.guide.fragment;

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

/**
 * 引导页・1
 */
public class GuideFragment1 extends BaseGuideFrag {

    private View mView;

    private View mIvSubtitle;

    private int mDefaultRightMargin;

    private View mBlackBg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout_ attributes from the XML are not applied.
        mView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_guide1, null);
        init();
        return mView;
    }

    private void init() {
        // 20 dp converted to pixels; this is the subtitle's right margin when the page is not
        // scrolled.
        mDefaultRightMargin = (int) (20 * AppInfo.SCREEN_DENSITY);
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
    public void onScrollChangedOffsetPixels(int positionOffsetPixels) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mIvSubtitle.getLayoutParams();
        // The subtitle moves by 80% of the offset: at density 3 and an offset of 100 px the margin
        // is 60 + 80 = 140 px. The cast requires the subtitle's parent to be a RelativeLayout.
        params.rightMargin = (int) (mDefaultRightMargin + 0.8f * positionOffsetPixels);
        mIvSubtitle.setLayoutParams(params);
    }

    @Override
    public void startAnimation() {
        // Slides from one full screen width, off to the right, to one third of the width over 500
        // ms; on a 1080 px screen that is 1080 to 360.
        final ObjectAnimator objectAnimtor = ObjectAnimator.ofFloat(mBlackBg, "translationX", AppInfo.SCREEN_WIDTH, AppInfo.SCREEN_WIDTH / 3).setDuration(500);
        objectAnimtor.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Visibility is switched on only as the slide begins; hideBlackBg is what turns it
                // off again.
                mBlackBg.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mAnimatorUpdateListener != null) {
                    mAnimatorUpdateListener.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (mAnimatorUpdateListener != null) {
                    mAnimatorUpdateListener.onAnimationEnd();
                }
            }
        });
        objectAnimtor.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (mAnimatorUpdateListener != null) {
                    mAnimatorUpdateListener.onAnimationUpdate(animation);
                }
            }
        });
        if (mAnimatorUpdateListener != null) {
            mAnimatorUpdateListener.onAnimationStart();
        }
        objectAnimtor.start();
    }

    @Override
    public void onDestroy() {
        mView = null;
        mIvSubtitle = null;
        super.onDestroy();
    }
}
