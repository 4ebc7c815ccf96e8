/*
 * A one-time guide overlay that draws a mask around a menu control and places a tip next to it.
 * The host positions the hole with setMaskCenterAndRadius, may register a hide callback, then
 * calls show. show displays the overlay only while the guide_menu_theme preference is still true
 * or the app is in debug mode. Tapping the OK button plays a click sound, stores DAY_NIGHT_GUIDE,
 * and hides the view through AnimUtil, which receives the registered callback.
 */
package com.solroro.thepalacemuseumdaily.business.menu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.evlalor.common.manager.SharePreferenceManager;
import com.solroro.thepalacemuseumdaily.App;
import com.solroro.thepalacemuseumdaily.R;
import com.solroro.thepalacemuseumdaily.common.interfaces.OnResultCallback;
import com.solroro.thepalacemuseumdaily.common.utils.AnimUtil;
import com.solroro.thepalacemuseumdaily.common.widget.GuideMaskView;
import com.solroro.thepalacemuseumdaily.from20221129.CommonHelpKt;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class GuideMenuThemeView extends ConstraintLayout implements View.OnClickListener {

    private GuideMaskView mMaskView;
    private View mTipView;
    private OnResultCallback<Boolean> mOnHideCallback;

    public GuideMenuThemeView(Context context) {
        super(context);
        init();
    }

    public GuideMenuThemeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GuideMenuThemeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The layout is inflated into this view itself, and the mask and tip lookups depend on that
     * inflate running first. The root is registered as a click listener, which makes the whole
     * overlay consume taps so touches do not reach the screen beneath. Only the OK button
     * dismisses it.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_guide_menu_theme, this);
        mMaskView = (GuideMaskView) findViewById(R.id.guide_menu_theme_mask_view);
        mTipView = findViewById(R.id.guide_menu_theme_tip);
        setOnClickListener(this);
        findViewById(R.id.guide_menu_theme_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // A tap on the root falls through to click tracking only, so the overlay stays up until OK
        // is pressed.
        if (view.getId() == R.id.guide_menu_theme_ok) {
            App.playClickSound();
            CommonHelpKt.putPreference("DAY_NIGHT_GUIDE", true);
            AnimUtil.hideView(this, mOnHideCallback);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public void setMaskCenterAndRadius(float x, float y, float radius) {
        mMaskView.setCenterAndRadius(x, y, radius);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mTipView.getLayoutParams();
        // The tip is lifted above the mask centre by three quarters of the radius. With y = 500
        // and radius = 80, the top margin is 500 - 60 = 440.
        layoutParams.topMargin = (int) (y - 3.0f * radius / 4);
        layoutParams.leftMargin = (int) x;
        mTipView.setLayoutParams(layoutParams);
    }

    public void setOnHideCallback(OnResultCallback<Boolean> callback) {
        mOnHideCallback = callback;
    }

    public void show() {
        // The flag defaults to true, so the first call shows the guide. It is set to false and
        // committed at once, so later calls skip the guide unless debug is on.
        if (SharePreferenceManager.get("guide_menu_theme", true) ||
                App.Companion.debug()) {
            AnimUtil.showView(this);
            SharePreferenceManager.put("guide_menu_theme", false);
            SharePreferenceManager.commit();
        }
    }
}
