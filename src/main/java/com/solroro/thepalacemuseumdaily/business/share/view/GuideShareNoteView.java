/*
 * Shows a one-time guide overlay whose mask circles a fixed-size spot near the right screen edge,
 * at a height given by the caller. The host calls setPosition with the spot's vertical center, may
 * register a hide callback, and then calls show. show displays the view only until the
 * "guide_share_note" flag has been cleared once. The OK button plays the click sound and animates
 * the overlay out.
 */
package com.solroro.thepalacemuseumdaily.business.share.view;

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

public class GuideShareNoteView extends ConstraintLayout implements View.OnClickListener {

    private OnResultCallback<Boolean> mOnHideCallback;

    public GuideShareNoteView(Context context) {
        super(context);
        init();
    }

    public GuideShareNoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GuideShareNoteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_guide_share_note, this);
        // Making the whole overlay clickable keeps backdrop taps from reaching the screen beneath;
        // they are only tracked.
        setOnClickListener(this);
        this.findViewById(R.id.guide_share_note_ok).setOnClickListener(this);
    }

    public void setPosition(int y) {
        // The mask is looked up on each call, so setPosition works any time after construction.
        GuideMaskView maskView = findViewById(R.id.guide_share_note_mask_view);
        float targetRadius = DisplayUtil.dp2px(42);
        float rightMargin = DisplayUtil.dp2px(31);
        // The center x is the screen width minus 31 dp, and the radius is 42 dp, both converted by
        // DisplayUtil.dp2px; if 31 dp is 93 px on a 1080 px wide screen, the circle is centered at
        // x = 987.
        maskView.setCenterAndRadius(AppInfo.SCREEN_WIDTH - rightMargin, y, targetRadius);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.guide_share_note_ok) {
            App.Companion.playClickSound();
            AnimUtil.hideView(this, mOnHideCallback);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);

    }

    public void setOnHideCallback(OnResultCallback<Boolean> callback) {
        this.mOnHideCallback = callback;
    }

    public void show() {
        // No debug override applies here: once shown, the flag is committed as false and the guide
        // does not appear again.
        if (SharePreferenceManager.get("guide_share_note", true)) {
            AnimUtil.showView(this);
            SharePreferenceManager.put("guide_share_note", false);
            SharePreferenceManager.commit();

        }
    }

}
