/*
 * Shows a one-time guide overlay on the share screen. A mask highlights a circle, and an arrow
 * sits just below the circle's center. The host calls setMaskCenterAndRadius to place both, may
 * register a hide callback, and then calls show. show animates the view in only while a stored
 * flag is still unset, or whenever App reports debug. The OK button plays the click sound and
 * animates the overlay out.
 */
package com.solroro.thepalacemuseumdaily.business.share.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.evlalor.common.manager.SharePreferenceManager;
import com.solroro.thepalacemuseumdaily.App;
import com.solroro.thepalacemuseumdaily.R;
import com.solroro.thepalacemuseumdaily.common.interfaces.OnResultCallback;
import com.solroro.thepalacemuseumdaily.common.utils.AnimUtil;
import com.solroro.thepalacemuseumdaily.common.widget.GuideMaskView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class GuideShareGestureView extends ConstraintLayout implements View.OnClickListener {
    private GuideMaskView mMaskView;
    private View mGuideArrow;

    private OnResultCallback<Boolean> mOnHideCallback;

    public GuideShareGestureView(Context context) {
        super(context);
        init();
    }

    public GuideShareGestureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GuideShareGestureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_guide_share_gesture, this);
        mMaskView = findViewById(R.id.guide_share_gesture_mask_view);
        mGuideArrow = findViewById(R.id.guide_share_gesture_arrow);
        // The whole overlay is also its own click listener, so taps on the backdrop land in
        // onClick and are only tracked instead of reaching views beneath; only the OK button
        // dismisses it.
        setOnClickListener(this);
        this.findViewById(R.id.guide_share_gesture_ok).setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.guide_share_gesture_ok) {
            App.Companion.playClickSound();
            AnimUtil.hideView(this, mOnHideCallback);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);

    }

    public void setMaskCenterAndRadius(float x, float y, float radius) {
        mMaskView.setCenterAndRadius(x, y, radius);
        MarginLayoutParams layoutParams = (MarginLayoutParams) mGuideArrow.getLayoutParams();
        // The arrow's top sits a third of the radius below the circle's center; for y = 600 and
        // radius = 90 the top margin is 630 px.
        layoutParams.topMargin = (int) (y + radius / 3);
        mGuideArrow.setLayoutParams(layoutParams);
    }

    public void setOnHideCallback(OnResultCallback<Boolean> callback) {
        this.mOnHideCallback = callback;
    }

    public void show() {
        // The key defaults to true, so the first call shows the guide and at once commits false;
        // later calls do nothing unless App reports debug.
        if (SharePreferenceManager.get("guide_share_gesture", true) || App.Companion.debug()) {
            AnimUtil.showView(this);
            SharePreferenceManager.put("guide_share_gesture", false);
            SharePreferenceManager.commit();

        }
    }

}
