/*
 * Guide page four: its subtitle drifts with the page scroll like the other pages, and its entry
 * animation fades and slides in twelve month images. createMonthImage builds those images in code,
 * adds them to the root RelativeLayout as transparent views, and places each at an absolute X and
 * Y derived from the screen size and dp units. startAnimation starts each image's fade and slide
 * after its own random delay and schedules the end callback on a fixed timer. hideMonthImage
 * returns the images to transparent so the animation can run again.
 */
package com.solroro.thepalacemuseumdaily.business.guide.fragment;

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

/**
 * 引导页・4
 */
public class GuideFragment4 extends BaseGuideFrag {

    private RelativeLayout mView;

    private View mIvSubtitle;

    private View mCupImage; // 杯子图片

    private List<ImageView> mMonthImageList; // 几月图片

    private int mDefaultRightMargin;

    /**
     * Integer quarter of the screen width, used as a column step when placing the month images.
     */
    private int mForthScreenWidth = AppInfo.SCREEN_WIDTH / 4;

    private int mMiddleRectHeight; // 中间区域高度
    private int mForthItemHeight; // 中间区域高度的 1/4

    /**
     * Fixed dp values converted to pixels once, at field initialisation, with fractions truncated.
     */
    private int dp15 = (int) (15 * AppInfo.SCREEN_DENSITY);
    private int dp30 = (int) (30 * AppInfo.SCREEN_DENSITY);
    private int dp80 = (int) (80 * AppInfo.SCREEN_DENSITY);
    private int dp150 = (int) (150 * AppInfo.SCREEN_DENSITY);
    private int dp170 = (int) (170 * AppInfo.SCREEN_DENSITY);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.fragment_guide4, null);
        init();
        return mView;
    }

    private void init() {
        mDefaultRightMargin = (int) (20 * AppInfo.SCREEN_DENSITY);
        // Screen height less 80 dp and 150 dp: at a height of 1920 px and density 3 that is 1920 −
        // 240 − 450 = 1230 px, and the quarter is 307 px.
        mMiddleRectHeight = AppInfo.SCREEN_HEIGHT - dp80 - dp150;
        mForthItemHeight = mMiddleRectHeight / 4;

        mIvSubtitle = mView.findViewById(R.id.fragment_guide4_subtitle);
        mCupImage = mView.findViewById(R.id.fragment_guide4_cup);

        createMonthImage();
    }

    /**
     * 初始化创建月份图片
     */
    private void createMonthImage() {
        mMonthImageList = new ArrayList<>();
        for(int i=1;i<=12;i++){
            ImageView monthImage = new ImageView(getActivity());
            // Drawables are looked up by the names guide4_month1 to guide4_month12 in the app
            // package, matching the loop counter.
            monthImage.setImageResource(getResources().getIdentifier("guide4_month"+i,"drawable",getActivity().getPackageName()));
            // Starts transparent so nothing shows before startAnimation fades it in.
            monthImage.setAlpha(0f);

            mMonthImageList.add(monthImage);
            mView.addView(monthImage);

            // Each month gets hard-coded absolute coordinates; at density 3 on a 1920 px high
            // screen, month 1 sits at x 90, y 1920 − 510 = 1410.
            switch (i){
                case 1:
                    monthImage.setX(dp30);
                    monthImage.setY(AppInfo.SCREEN_HEIGHT - dp170);
                    break;
                case 2:
                    monthImage.setX(mForthScreenWidth + dp30);
                    monthImage.setY(AppInfo.SCREEN_HEIGHT - dp170 - dp15);
                    break;
                case 3:
                    monthImage.setX(AppInfo.SCREEN_WIDTH - mForthScreenWidth - 2*dp30 - dp15);
                    monthImage.setY(dp170 + mForthItemHeight - dp30 - dp15);
                    break;
                case 4:
                    monthImage.setX(AppInfo.SCREEN_WIDTH - 2*dp30 - dp15);
                    monthImage.setY(dp170 + 3*mForthItemHeight);
                    break;
                case 5:
                    monthImage.setX(mForthScreenWidth - dp15);
                    monthImage.setY(dp170 + 2*mForthItemHeight);
                    break;
                case 6:
                    monthImage.setX(mForthScreenWidth + 2*dp30 + dp15/2);
                    monthImage.setY(AppInfo.SCREEN_HEIGHT - dp170 - dp15 - mForthItemHeight / 2);
                    break;
                case 7:
                    monthImage.setX(AppInfo.SCREEN_WIDTH - 4*dp30 - dp15);
                    monthImage.setY(dp170 + 2*mForthItemHeight - dp15);
                    break;
                case 8:
                    monthImage.setX(AppInfo.SCREEN_WIDTH - dp30 - dp15);
                    monthImage.setY(dp170 + mForthItemHeight);
                    break;
                case 9:
                    monthImage.setX(mForthScreenWidth + dp30 + dp15);
                    monthImage.setY(dp170 + mForthItemHeight + dp30);
                    break;
                case 10:
                    monthImage.setX(AppInfo.SCREEN_WIDTH - mForthScreenWidth - 2*dp30 - dp15);
                    monthImage.setY(dp170 + 3*mForthItemHeight);
                    break;
                case 11:
                    monthImage.setX(AppInfo.SCREEN_WIDTH - 2*dp30 - dp15);
                    monthImage.setY(dp170 + 2*mForthItemHeight);
                    break;
                case 12:
                    monthImage.setX(AppInfo.SCREEN_WIDTH - 2*dp30);
                    monthImage.setY(dp170);
                    break;
            }
        }

    }

    /**
     * 隐藏月份图片
     */
    public void hideMonthImage(){
        // The null check covers calls made before onCreateView has built the list.
        if(mMonthImageList != null && !mMonthImageList.isEmpty()){
            for (ImageView monthImage : mMonthImageList) {
                if(monthImage.getAlpha() != 0){
                    monthImage.setAlpha(0f);
                }
            }
        }
    }

    @Override
    public void onScrollChangedOffsetPixels(int positionOffsetPixels) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mIvSubtitle.getLayoutParams();
        params.rightMargin = (int) (mDefaultRightMargin + 0.8f * positionOffsetPixels);
        mIvSubtitle.setLayoutParams(params);
    }

    @Override
    public void startAnimation() {
        if (mAnimatorUpdateListener != null) {
            mAnimatorUpdateListener.onAnimationStart();
        }
        for (final ImageView monthImage : mMonthImageList) {
            final ObjectAnimator anim1 = ObjectAnimator.ofFloat(monthImage,"alpha",0f,1f).setDuration(400);
            // Slides translationY from one quarter item height below the image's current Y up to
            // that Y in 300 ms, while the fade takes 400 ms.
            final ObjectAnimator anim2 = ObjectAnimator.ofFloat(monthImage,"translationY",monthImage.getY() + mForthItemHeight,monthImage.getY()).setDuration(300);
            // Each image starts after its own random delay of 0 to 300 ms, so the images appear
            // out of step.
            mView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    anim1.start();
                    anim2.start();
                }
            },(long) (Math.random()*300));
        }
        // The end is reported 600 ms after the start, covering the longest random delay plus the
        // 300 ms slide.
        mView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mAnimatorUpdateListener != null) {
                    mAnimatorUpdateListener.onAnimationEnd();
                }
            }
        },(ANIMATION_DURATION + 300));

    }

    /**
     * Used only for the end-callback delay in startAnimation.
     */
    private final int ANIMATION_DURATION = 300;

    @Override
    public void onDestroy() {
        mView = null;
        mIvSubtitle = null;
        super.onDestroy();
    }
}
