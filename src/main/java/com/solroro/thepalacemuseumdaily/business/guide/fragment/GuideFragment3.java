/*
 * Guide page three scatters 28 views, a subtitle and 27 images, apart as the page scrolls. Each
 * view gets a random factor once at creation, and its resting X is recorded after the first
 * layout. Each scroll callback shifts every view left by offset × factor and fades it by how far
 * it moved. The three lists are parallel, indexed in the order the views are added, and the scroll
 * handler relies on the layout pass having filled the resting positions.
 */
package com.solroro.thepalacemuseumdaily.business.guide.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.evlalor.common.utils.AppInfo;
import com.solroro.thepalacemuseumdaily.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页・3
 */
public class GuideFragment3 extends BaseGuideFrag {

    private View mView;
    /**
     * Index 0 is the subtitle and indexes 1 to 27 are the numbered images; the other two lists use
     * the same indexes.
     */
    private List<View> mImageList;
    private List<Float> mImageOffsetXList;
    private List<Float> mImageOffsetXFactorList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_guide3, null);
        init();
        return mView;
    }

    /**
     * One third of the screen width; a view that has moved this far or more is fully transparent.
     */
    private float mHalfScreenWidth = AppInfo.SCREEN_WIDTH * 1/3f;

    private void init() {
        mImageList = new ArrayList<>();
        mImageList.add(mView.findViewById(R.id.fragment_guide3_subtitle));
        mImageList.add(mView.findViewById(R.id.fragment_guide3_image1));
        mImageList.add(mView.findViewById(R.id.fragment_guide3_image2));
        mImageList.add(mView.findViewById(R.id.fragment_guide3_image3));
        mImageList.add(mView.findViewById(R.id.fragment_guide3_image4));
        mImageList.add(mView.findViewById(R.id.fragment_guide3_image5));
        mImageList.add(mView.findViewById(R.id.fragment_guide3_image6));
        mImageList.add(mView.findViewById(R.id.fragment_guide3_image7));
        mImageList.add(mView.findViewById(R.id.fragment_guide3_image8));
        mImageList.add(mView.findViewById(R.id.fragment_guide3_image9));
        mImageList.add(mView.findViewById(R.id.fragment_guide3_image10));
        mImageList.add(mView.findViewById(R.id.fragment_guide3_image11));
        mImageList.add(mView.findViewById(R.id.fragment_guide3_image12));
        mImageList.add(mView.findViewById(R.id.fragment_guide3_image13));
        mImageList.add(mView.findViewById(R.id.fragment_guide3_image14));
        mImageList.add(mView.findViewById(R.id.fragment_guide3_image15));
        mImageList.add(mView.findViewById(R.id.fragment_guide3_image16));
        mImageList.add(mView.findViewById(R.id.fragment_guide3_image17));
        mImageList.add(mView.findViewById(R.id.fragment_guide3_image18));
        mImageList.add(mView.findViewById(R.id.fragment_guide3_image19));
        mImageList.add(mView.findViewById(R.id.fragment_guide3_image20));
        mImageList.add(mView.findViewById(R.id.fragment_guide3_image21));
        mImageList.add(mView.findViewById(R.id.fragment_guide3_image22));
        mImageList.add(mView.findViewById(R.id.fragment_guide3_image23));
        mImageList.add(mView.findViewById(R.id.fragment_guide3_image24));
        mImageList.add(mView.findViewById(R.id.fragment_guide3_image25));
        mImageList.add(mView.findViewById(R.id.fragment_guide3_image26));
        mImageList.add(mView.findViewById(R.id.fragment_guide3_image27));

        mImageOffsetXFactorList = new ArrayList<>();
        int count = mImageList.size();
        for (int i = 0; i < count; i++) {
            // Each factor is in [0, 1), so no view moves further than the scroll offset itself,
            // and the views move at different speeds.
            mImageOffsetXFactorList.add((float)Math.random());
        }

        // getX is only meaningful after layout, so resting positions are captured in the first
        // global layout callback.
        mView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                GuideFragment3.this.mImageOffsetXList = new ArrayList<>();
                for (View view : mImageList) {
                    mImageOffsetXList.add(view.getX());
                }

                // The listener removes itself so positions are captured only once. Below API 16
                // the older removeGlobalOnLayoutListener name is used, because
                // removeOnGlobalLayoutListener is not available there.
                if(Build.VERSION.SDK_INT >= 16){
                    mView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }else{
                    mView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    @Override
    public void onScrollChangedOffsetPixels(int positionOffsetPixels) {
        int count = mImageList.size();
        for (int i = 0; i < count; i++) {
            float xTranslation = positionOffsetPixels * mImageOffsetXFactorList.get(i);
            // Positions are computed from the recorded resting X rather than the current X, so
            // repeated callbacks do not add up.
            mImageList.get(i).setX((mImageOffsetXList.get(i) - xTranslation));
            float alpha = 0f;
            // Alpha falls linearly to zero at mHalfScreenWidth. On a 1080 px screen that limit is
            // 360: offset 400 with factor 0.5 moves a view 200 px and gives (360 − 200) / 360 ≈
            // 0.44, while factor 0.95 moves it 380 px and gives 0.
            if (Math.abs(xTranslation) <= mHalfScreenWidth) {
                alpha = (mHalfScreenWidth - Math.abs(xTranslation)) / mHalfScreenWidth;
            }
            mImageList.get(i).setAlpha(alpha);
        }
    }

    @Override
    public void startAnimation() {
        // There is nothing to animate, so the end is reported straight away, with no start
        // callback.
        if (mAnimatorUpdateListener != null) {
            mAnimatorUpdateListener.onAnimationEnd();
        }
    }

    @Override
    public void onDestroy() {
        mView = null;
        mImageList = null;
        mImageOffsetXList = null;
        mImageOffsetXFactorList = null;
        super.onDestroy();
    }
}
