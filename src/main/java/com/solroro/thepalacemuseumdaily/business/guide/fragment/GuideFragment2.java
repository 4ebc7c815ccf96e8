/*
 * Guide page two: only its subtitle reacts to scrolling, moving right by 80% of the page offset
 * from a 20 dp margin, and the page has no entry animation.
 */
package com.solroro.thepalacemuseumdaily.business.guide.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.evlalor.common.utils.AppInfo;
import com.solroro.thepalacemuseumdaily.R;

/**
 * 引导页・2
 */
public class GuideFragment2 extends BaseGuideFrag {

    private View mView;

    private View mIvSubtitle;

    private int mDefaultRightMargin;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_guide2, null);
        init();
        return mView;
    }

    private void init() {
        mDefaultRightMargin = (int) (20 * AppInfo.SCREEN_DENSITY);
        mIvSubtitle = mView.findViewById(R.id.fragment_guide2_subtitle);
    }

    @Override
    public void onScrollChangedOffsetPixels(int positionOffsetPixels) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mIvSubtitle.getLayoutParams();
        // At density 2 and an offset of 50 px the margin is 40 + 40 = 80 px. The cast requires the
        // subtitle to sit in a RelativeLayout.
        params.rightMargin = (int) (mDefaultRightMargin + 0.8f * positionOffsetPixels);
        mIvSubtitle.setLayoutParams(params);
    }

    /**
     * Sends no listener callbacks, so nothing from this page signals a start or an end.
     */
    @Override
    public void startAnimation() {
        // 此页没有动画
    }

    @Override
    public void onDestroy() {
        mView = null;
        mIvSubtitle = null;
        super.onDestroy();
    }
}
