/*
 * Guide page two has no entrance animation. It only shifts its subtitle by 80% of the scroll
 * offset on top of a 20 dp right margin, as page one does.
 */
package com.solroro.thepalacemuseumdaily.business.guide.v2.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.evlalor.common.utils.AppInfo;
import com.solroro.thepalacemuseumdaily.R;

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
        mDefaultRightMargin = (int) (AppInfo.SCREEN_DENSITY * 20);

        mIvSubtitle = mView.findViewById(R.id.fragment_guide2_subtitle);
    }

    @Override
    public void onScrollChangedOffsetPixels(int offsetPixels) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mIvSubtitle.getLayoutParams();

        // For example, offset 200 at density 2 gives 160 + 40 = 200 px.
        layoutParams.rightMargin = (int) (offsetPixels * 0.8f + mDefaultRightMargin);

        mIvSubtitle.setLayoutParams(layoutParams);
    }

    @Override
    public void onDestroy() {
        mView = null;
        mIvSubtitle = null;

        super.onDestroy();
    }

    /**
     * Empty, so this page reports no start or end to the listener.
     */
    @Override
    public void startAnimation() {

    }
}
