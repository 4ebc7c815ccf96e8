/*
 * A progress overlay built as a LinearLayout rather than a real dialog: it inflates its own layout
 * into itself and is shown or hidden by toggling its visibility. setMessage drops the box
 * background for an empty message and restores it otherwise, so a box without text has no
 * backdrop.
 */
package com.evlalor.common.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlalor.common.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class ProgressDialog extends LinearLayout {

	private Context mContext;

	public ProgressDialog(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public ProgressDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	/**
	 * Both constructors call this only after storing mContext, because inflation reads it.
	 */
	protected void initView() {
		LayoutInflater.from(mContext).inflate(R.layout.widget_progress_box, this);
		// Swallows clicks so they don't reach the views underneath
		findViewById(R.id.widget_progress_box).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
	}

	public void setMessage(String message) {
		// Null and empty strings both count as empty here; the text view is set in either case.
		if (TextUtils.isEmpty(message)) {
			findViewById(R.id.widget_progress_box_bg).setBackgroundResource(android.R.color.transparent);
		}else {
			findViewById(R.id.widget_progress_box_bg).setBackgroundResource(R.drawable.progress_box_bg);
		}
		((TextView) findViewById(R.id.widget_progress_box_text)).setText(message);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}
}
