/*
 * A screen that shows one notification's web page. It reads the notification parcelable passed
 * under the key notification and closes at once when there is none or its URL is empty. Otherwise
 * it marks the notification read in NotificationManagerCustom and loads the URL in a
 * WebviewFragment placed in the detail container.
 */
package com.solroro.thepalacemuseumdaily.business.notification;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.solroro.thepalacemuseumdaily.App;
import com.solroro.thepalacemuseumdaily.R;
import com.solroro.thepalacemuseumdaily.base.BaseUmengAction;
import com.solroro.thepalacemuseumdaily.common.utils.NotificationManagerCustom;
import com.solroro.thepalacemuseumdaily.common.utils.TypefaceUtil;
import com.solroro.thepalacemuseumdaily.model.bean.Notification;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class NotificationDetailAction extends BaseUmengAction {
	private Notification mNotification;

	private WebviewFragment mWebViewFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_notification_detail);
		mNotification = getIntent().getParcelableExtra("notification");
		// Returning right after finish keeps initView from running with a missing notification or
		// URL.
		if (mNotification == null || TextUtils.isEmpty(mNotification.getUrl())) {
			finish();
			return;
		}
		initView();
	}

	private void initView() {
		findViewById(R.id.layout_notification_detail_close_iv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				App.playSound(App.mBackSound);
				finish();
				SensorsDataAutoTrackHelper.trackViewOnClick(view);
			}
		});

		Typeface typeface = TypefaceUtil.TYPEFACE_FZ;
		TextView tv = (TextView) findViewById(R.id.layout_notification_detail_title_tv);
		tv.setTypeface(typeface);

		// 设置为已读
		NotificationManagerCustom.get()
								 .setNotificationRead(mNotification.getId());

		mWebViewFragment = new WebviewFragment();
		Bundle bundle = new Bundle();
		bundle.putString("url", mNotification.getUrl());
		mWebViewFragment.setArguments(bundle);

		// commitAllowingStateLoss lets the transaction go through even if the activity state was
		// already saved. The cost is that the fragment change can be lost when the state is
		// restored.
		getSupportFragmentManager()
							   .beginTransaction()
							   .replace(R.id.layout_notification_detail_container, mWebViewFragment)
							   .commitAllowingStateLoss();
	}

	@Override
	public void onBackPressed() {
		App.playSound(App.mBackSound);
		finish();
	}

	@Override
	public void finish() {
		// The slide-down exit matches the slide-in-from-bottom used when this screen is opened
		// from the list or from the dialog.
		super.finish();
		overridePendingTransition(0, R.anim.slide_out_to_bottom);
	}
}
