/*
 * Guide page four places twelve month images over its layout at fixed spots worked out from screen
 * size and density, all starting transparent. startAnimation fades each one in while sliding it up
 * by a quarter of the middle band height, each after its own random delay under 300 ms. It reports
 * the end to the listener on a fixed 600 ms timer rather than from the animators. hideMonthImage
 * sets them back to transparent, and the subtitle follows the scroll offset as on the other pages.
 */
package com.solroro.thepalacemuseumdaily.business.guide.v2.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evlalor.common.utils.AppInfo;
import com.solroro.thepalacemuseumdaily.R;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;

public class GuideFragment4 extends BaseGuideFrag {

    /**
     * A quarter of the screen width in whole pixels, used as a column step for month positions.
     */
    private int mForthScreenWidth = AppInfo.SCREEN_WIDTH / 4;

    private int dp15;
    private int dp30;

    private int dp80;
    private int dp150;
    private int dp170;

    private int mMiddleRectHeight;
    private int mForthItemHeight;

    private int mDefaultRightMargin;

    private RelativeLayout mView;
    private View mIvSubtitle;
    private View mCupImage;
    private List<ImageView> mMonthImageList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.fragment_guide4, null);

        init();
        return mView;
    }

    private void init() {
        dp15 = (int) (15 * AppInfo.SCREEN_DENSITY);
        dp30 = (int) (30 * AppInfo.SCREEN_DENSITY);

        dp80 = (int) (80 * AppInfo.SCREEN_DENSITY);
        dp150 = (int) (150 * AppInfo.SCREEN_DENSITY);
        dp170 = (int) (170 * AppInfo.SCREEN_DENSITY);

        // The band left after removing 80 dp and 150 dp: height 1920 at density 3 gives 1920 - 240
        // - 450 = 1230, and a quarter of that is 307.
        mMiddleRectHeight = AppInfo.SCREEN_HEIGHT - dp80 - dp150;
        mForthItemHeight = mMiddleRectHeight / 4;

        mDefaultRightMargin = (int) (AppInfo.SCREEN_DENSITY * 20);

        mIvSubtitle = mView.findViewById(R.id.fragment_guide4_subtitle);
        mCupImage = mView.findViewById(R.id.fragment_guide4_cup);

        createMonthImage();
    }

    private void createMonthImage() {
        mMonthImageList = new ArrayList<>();
        // Drawables are found by the names guide4_month1 to guide4_month12; getIdentifier returns
        // 0 when no drawable has that name.
        for (int i = 1; i <= 12; i++) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setImageResource(getResources().
                    getIdentifier("guide4_month" + i,
                            "drawable",
                            getActivity().getPackageName()));
            // Starting at zero alpha makes the fade in startAnimation the images' first
            // appearance.
            imageView.setAlpha(0f);

            mMonthImageList.add(imageView);
            // Added without layout params, so each view sits at the top-left of the RelativeLayout
            // and setX/setY act as plain translations. startAnimation's translationY values taken
            // from getY rely on that.
            mView.addView(imageView);

            // Pixel positions per month: 1, 2 and 6 sit near the bottom, measured up from
            // SCREEN_HEIGHT; the rest step down from 170 dp in quarter-band rows. Month 4 at width
            // 1080 and density 3 gets x = 1080 - 180 - 45 = 855.
            switch (i) {
                case 1:
                    imageView.setX(dp30);
                    imageView.setY(AppInfo.SCREEN_HEIGHT - dp170);
                    break;
                case 2:
                    imageView.setX(mForthScreenWidth + dp30);
                    imageView.setY(AppInfo.SCREEN_HEIGHT - dp170 - dp15);
                    break;
                case 3:
                    imageView.setX(AppInfo.SCREEN_WIDTH - mForthScreenWidth - dp30 * 2 - dp15);
                    imageView.setY(dp170 + mForthItemHeight - dp30 - dp15);
                    break;
                case 4:
                    imageView.setX(AppInfo.SCREEN_WIDTH - dp30 * 2 - dp15);
                    imageView.setY(dp170 + mForthItemHeight * 3);
                    break;
                case 5:
                    imageView.setX(mForthScreenWidth - dp15);
                    imageView.setY(dp170 + mForthItemHeight * 2);
                    break;
                case 6:
                    imageView.setX(mForthScreenWidth + dp30 * 2 + dp15 / 2);
                    imageView.setY(AppInfo.SCREEN_HEIGHT - dp170 - dp15 - mForthItemHeight / 2);
                    break;
                case 7:
                    imageView.setX(AppInfo.SCREEN_WIDTH - dp30 * 4 - dp15);
                    imageView.setY(dp170 + mForthItemHeight * 2 - dp15);
                    break;
                case 8:
                    imageView.setX(AppInfo.SCREEN_WIDTH - dp30 - dp15);
                    imageView.setY(dp170 + mForthItemHeight);
                    break;
                case 9:
                    imageView.setX(mForthScreenWidth + dp30 + dp15);
                    imageView.setY(dp170 + mForthItemHeight + dp30);
                    break;
                case 10:
                    imageView.setX(AppInfo.SCREEN_WIDTH - mForthScreenWidth - dp30 * 2 - dp15);
                    imageView.setY(dp170 + mForthItemHeight * 3);
                    break;
                case 11:
                    imageView.setX(AppInfo.SCREEN_WIDTH - dp30 * 2 - dp15);
                    imageView.setY(dp170 + mForthItemHeight * 2);
                    break;
                case 12:
                    imageView.setX(AppInfo.SCREEN_WIDTH - dp30 * 2);
                    imageView.setY(dp170);
                    break;
            }
        }
    }

    public void hideMonthImage() {
        // Safe to call before the images exist, since a null or empty list is skipped.
        if (mMonthImageList != null && !mMonthImageList.isEmpty()) {
            for (ImageView imageView : mMonthImageList) {
                if (imageView.getAlpha() != 0f) {
                    imageView.setAlpha(0f);
                }
            }
        }
    }

    @Override
    public void onScrollChangedOffsetPixels(int offsetPixels) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mIvSubtitle.getLayoutParams();

        layoutParams.rightMargin = (int) (offsetPixels * 0.8f + mDefaultRightMargin);

        mIvSubtitle.setLayoutParams(layoutParams);
    }

    @Override
    public void startAnimation() {
        if (mAnimatorUpdateListener != null) {
            mAnimatorUpdateListener.onAnimationStart();
        }

        for (final ImageView imageView : mMonthImageList) {
            // Alpha goes from 0 to 1 over 400 ms, and y moves over 300 ms from one quarter band
            // lower to the current y. Both start values are read now, not when the delayed start
            // runs.
            final ObjectAnimator anim = ObjectAnimator.ofFloat(imageView, "alpha", new float[]{0f, 1f}).setDuration(400);
            final ObjectAnimator anim2 = ObjectAnimator.ofFloat(
                    imageView,
                    "translationY",
                    new float[]{imageView.getY() + mForthItemHeight, imageView.getY()}).setDuration(300);

            // Each image waits a random 0 to 300 ms, so the months appear staggered.
            mView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    anim.start();
                    anim2.start();
                }
            }, (long) (Math.random() * 300));
        }

        // The end comes from a 600 ms timer. With a delay near 300 ms plus the 400 ms fade, an
        // image can still be fading when it fires.
        mView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mAnimatorUpdateListener != null) {
                    mAnimatorUpdateListener.onAnimationEnd();
                }
            }
        }, 600);
    }

    @Override
    public void onDestroy() {
        mView = null;
        mIvSubtitle = null;

        super.onDestroy();
    }
}
