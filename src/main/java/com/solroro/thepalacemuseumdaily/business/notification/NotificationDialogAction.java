/*
 * A popup-style screen that shows one notification as a tall image. It needs the notification
 * parcelable under the key notification and closes when that is missing. Otherwise it clears the
 * needShowNotificationId preference, sizes the image and loads it with xUtils. Tapping the image
 * opens NotificationDetailAction with the same notification and closes this screen. Backing out
 * only closes it, with a fade.
 */
package com.solroro.thepalacemuseumdaily.business.notification;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.evlalor.common.manager.ActivityManager;
import com.evlalor.common.manager.SharePreferenceManager;
import com.evlalor.common.utils.AppInfo;
import com.solroro.thepalacemuseumdaily.App;
import com.solroro.thepalacemuseumdaily.R;
import com.solroro.thepalacemuseumdaily.base.BaseUmengAction;
import com.solroro.thepalacemuseumdaily.common.utils.DisplayUtil;
import com.solroro.thepalacemuseumdaily.model.bean.Notification;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class NotificationDialogAction extends BaseUmengAction {
	private Notification mNotification;

	/**
	 * The image is the screen width minus 80dp, at a 928:1328 portrait ratio. On a 1080px screen
	 * at density 3, that is 1080 - 240 = 840 wide and 840 * 1328 / 928 ≈ 1202 high.
	 */
	private int mImageWidth = (int) (AppInfo.SCREEN_WIDTH - 80 * AppInfo.SCREEN_DENSITY);
	private int mImageHeight = (int) (mImageWidth * 1328f / 928);

	private ImageView mNotificationImage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_notification_dialog);
		mNotification = getIntent().getParcelableExtra("notification");
		if (mNotification == null) {
			finish();
			return;
		}
		// This is reached only when a notification was received, because the early return above
		// skips it otherwise. The commit writes the removal straight away.
		SharePreferenceManager.remove("needShowNotificationId");
		SharePreferenceManager.commit();
		initView();
	}

	private void initView() {
		mNotificationImage = (ImageView) findViewById(R.id.layout_notification_dialog_image);
		// Only the height is set here, and the width comes from the layout. The computed width is
		// used only as the decode size in the image options.
		mNotificationImage.getLayoutParams().height = mImageHeight;
		mNotificationImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				App.playSound(App.mClickSound);
				Bundle bundle = new Bundle();
				bundle.putParcelable("notification", mNotification);
				ActivityManager.start(NotificationDialogAction.this, NotificationDetailAction.class, bundle);
				// The detail screen slides in from the bottom. Finishing here takes the popup off
				// the stack, so backing out of the detail does not reopen it.
				overridePendingTransition(R.anim.slide_in_from_bottom, 0);
				finish();
				SensorsDataAutoTrackHelper.trackViewOnClick(view);
			}
		});

		ImageOptions imageOptions = new ImageOptions.Builder()
				.setSize(mImageWidth, mImageHeight)
				.setRadius(DisplayUtil.dip2px(App.Companion.getInstance(), 5))
				.setImageScaleType(ImageView.ScaleType.FIT_CENTER)
				.setLoadingDrawableId(android.R.color.white)
				.setFailureDrawableId(android.R.color.white)
				.setPlaceholderScaleType(ImageView.ScaleType.FIT_CENTER)
				.setForceLoadingDrawable(true)
				.setFadeIn(true)
				.build();

		x.image().bind(mNotificationImage, mNotification.getImage(), imageOptions);
	}

	@Override
	public void onBackPressed() {
		App.playSound(App.mBackSound);
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.fade_out);
	}
}
