/*
 * Guide page three scatters a subtitle and 27 images as the page scrolls. Each of the 28 views
 * gets a random speed factor in [0, 1) once, and its laid-out x is captured after the first
 * layout. For each offset, a view moves left by the offset times its factor, and it fades linearly
 * until it is fully transparent once that shift reaches one third of the screen width.
 * startAnimation has nothing to run and reports the end at once.
 */
package com.solroro.thepalacemuseumdaily.business.guide.v2.fragment;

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

public class GuideFragment3 extends BaseGuideFrag {

    private View mView;
    private List<View> mImageList;
    private List<Float> mImageOffsetXFactorList;
    private List<Float> mImageOffsetXList;
    /**
     * Despite the name, this is one third of the screen width: the shift at which a view reaches
     * zero alpha.
     */
    private float mHalfScreenWidth = AppInfo.SCREEN_WIDTH * 1 / 3f;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_guide3, null);

        init();
        return mView;
    }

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
        // One factor per view, drawn once, so each view keeps its own speed; a factor near 0
        // barely moves.
        for (int i = 0, size = mImageList.size(); i < size; i++) {
            double random = Math.random();
            mImageOffsetXFactorList.add((float) random);
        }

        // getX only holds real positions after layout, so the base x values are captured on the
        // first global layout. onScrollChangedOffsetPixels reads this list and needs it to be
        // filled first.
        mView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mImageOffsetXList = new ArrayList<>();
                for (View v : mImageList) {
                    mImageOffsetXList.add(v.getX());
                }

                // removeOnGlobalLayoutListener exists from API 16 on, and older releases use the
                // earlier name. Removing the listener keeps the capture to a single pass.
                if (Build.VERSION.SDK_INT >= 16) {
                    mView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    mView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    @Override
    public void onScrollChangedOffsetPixels(int offsetPixels) {
        for (int i = 0, size = mImageList.size(); i < size; i++) {
            // With a 1080 width the fade range is 360. Offset 300 with factor 0.5 shifts the view
            // 150, so alpha is (360 - 150) / 360, about 0.58. Factor 0.9 at offset 500 shifts it
            // 450, so alpha is 0.
            float offsetX = offsetPixels * mImageOffsetXFactorList.get(i);
            mImageList.get(i).setX(mImageOffsetXList.get(i) - offsetX);

            float fadeAlpha = 0;
            // Math.abs lets a negative offset move views right and fade them the same way.
            if (Math.abs(offsetX) <= mHalfScreenWidth) {
                fadeAlpha = (mHalfScreenWidth - Math.abs(offsetX)) / mHalfScreenWidth;
            }
            mImageList.get(i).setAlpha(fadeAlpha);
        }
    }

    @Override
    public void startAnimation() {
        // No start is reported, only an immediate end.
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
