/*
 * Guide overlay that inflates its layout, points its GuideMaskView at a circle centred across the
 * screen, and waits for the OK button. show animates it in only while the "guide_edit_close"
 * preference is still true, or in debug builds. It then stores false, so later calls skip it.
 * Tapping OK plays the click sound and animates the view out, handing the callback from
 * setOnHideCallback to AnimUtil.hideView.
 */
package com.solroro.thepalacemuseumdaily.business.edit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.evlalor.common.manager.SharePreferenceManager;
import com.evlalor.common.utils.AppInfo;
import com.solroro.thepalacemuseumdaily.App;
import com.solroro.thepalacemuseumdaily.R;
import com.solroro.thepalacemuseumdaily.common.interfaces.OnResultCallback;
import com.solroro.thepalacemuseumdaily.common.utils.AnimUtil;
import com.solroro.thepalacemuseumdaily.common.utils.DisplayUtil;
import com.solroro.thepalacemuseumdaily.common.widget.GuideMaskView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class GuideEditCloseView extends ConstraintLayout implements View.OnClickListener {

    private OnResultCallback<Boolean> mOnHideCallback;

    public GuideEditCloseView(Context context) {
        super(context);
        init();
    }

    public GuideEditCloseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GuideEditCloseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // After inflating, the mask gets a circle centred at half the screen width, at y = 95 dp,
        // with a 60 dp radius; the dp values are converted to pixels by DisplayUtil.dp2px.
        LayoutInflater.from(getContext()).inflate(R.layout.view_guide_edit_close, this);

        ((GuideMaskView) findViewById(R.id.guide_edit_close_mask_view))
                .setCenterAndRadius(AppInfo.SCREEN_WIDTH / 2f, DisplayUtil.dp2px(95f), DisplayUtil.dp2px(60f));

        // A listener on the root makes the whole overlay clickable, so taps outside OK are taken
        // here and only tracked instead of reaching views beneath.
        setOnClickListener(this);
        findViewById(R.id.guide_edit_close_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.guide_edit_close_ok) {
            App.playClickSound();

            AnimUtil.hideView(this, mOnHideCallback);
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Must be set before OK is tapped for hideView to receive it.
     */
    public void setOnHideCallback(OnResultCallback<Boolean> callback) {
        this.mOnHideCallback = callback;
    }

    public void show() {
        // Shown once unless in debug mode
        if (SharePreferenceManager.get("guide_edit_close", true)
                || App.Companion.debug()) {
            AnimUtil.showView(this);

            // The flag is cleared and committed right after showing, so the guide counts as seen
            // even if OK is never tapped.
            SharePreferenceManager.put("guide_edit_close", false);
            SharePreferenceManager.commit();
        }
    }
}
