/*
 * Rebuilds a vertical list of exhibition rows from ExpoInfo items, inflating one item_expo row per
 * entry with the shared typeface. An entry with an empty address and date becomes a title row
 * showing only its name. Other entries show name, address and date, and the final one also reveals
 * an end marker. The view consumes all touches, so they do not reach views below it.
 */
package com.solroro.thepalacemuseumdaily.common.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroro.thepalacemuseumdaily.R;
import com.solroro.thepalacemuseumdaily.common.utils.TypefaceUtil;
import com.solroro.thepalacemuseumdaily.model.bean.ExpoInfo;

import java.util.ArrayList;

public class ExpoInfoView extends LinearLayout {

	public ExpoInfoView(Context context) {
		super(context);
	}

	public ExpoInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void bindData(ArrayList<ExpoInfo> exipoinfoarraylist) {
		// Null or empty input leaves rows from an earlier call in place, because removeAllViews is
		// only reached after this check.
		if (exipoinfoarraylist == null || exipoinfoarraylist.isEmpty())
			return;

		setOrientation(VERTICAL);
		setBackgroundColor(0x30F8B616);
		removeAllViews();
		Typeface typeface = TypefaceUtil.TYPEFACE_FZ;
		int length = exipoinfoarraylist.size();
		for (int i = 0; i < length; i++) {
			View view = LayoutInflater.from(getContext()).inflate(
					R.layout.item_expo, null);
			if (TextUtils.isEmpty(exipoinfoarraylist.get(i).address)
					&& TextUtils.isEmpty(exipoinfoarraylist.get(i).date)) {
				TextView tv = (TextView) view.findViewById(R.id.item_expo_title);
				tv.setVisibility(View.VISIBLE);
				tv.setTypeface(typeface);
				tv.setText(exipoinfoarraylist.get(i).name);
				view.findViewById(R.id.item_expo_name).setVisibility(View.GONE);
				view.findViewById(R.id.item_expo_mid).setVisibility(View.GONE);
				view.findViewById(R.id.item_expo_address).setVisibility(
						View.GONE);
				view.findViewById(R.id.item_expo_date).setVisibility(View.GONE);
			}
			else {
				TextView tv = (TextView) view.findViewById(R.id.item_expo_name);
				tv.setTypeface(typeface);
				tv.setText(exipoinfoarraylist.get(i).name);
				tv = (TextView) view.findViewById(R.id.item_expo_address);
				tv.setTypeface(typeface);
				tv.setText(exipoinfoarraylist.get(i).address);
				tv = (TextView) view.findViewById(R.id.item_expo_date);
				// The date keeps the default typeface, unlike the name and address.
				tv.setText(exipoinfoarraylist.get(i).date);
				// The end marker appears only when the last entry is a full row; a title-only last
				// entry gets none.
				if (i == length - 1) {
					tv = (TextView) view.findViewById(R.id.item_expo_end_tv);
					tv.setTypeface(typeface);
					view.findViewById(R.id.item_expo_end).setVisibility(
							View.VISIBLE);
				}
			}
			addView(view);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
}
