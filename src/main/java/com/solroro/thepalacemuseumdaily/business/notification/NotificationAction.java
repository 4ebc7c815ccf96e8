/*
 * A screen that lists notifications as a vertical column of image cards. On create it subscribes
 * to notification-count changes, sets up card spacing, hands a NotificationAdapter to the
 * IRecyclerView and requests every notification from the API. Each count-change event repeats that
 * request and replaces the list. Tapping a card opens NotificationDetailAction with the item as a
 * parcelable extra. Closing plays the back sound and slides the screen out downward.
 */
package com.solroro.thepalacemuseumdaily.business.notification;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.irecyclerview.IRecyclerView;
import com.evlalor.common.manager.ActivityManager;
import com.solroro.thepalacemuseumdaily.App;
import com.solroro.thepalacemuseumdaily.R;
import com.solroro.thepalacemuseumdaily.base.BaseUmengAction;
import com.solroro.thepalacemuseumdaily.common.api.Api;
import com.solroro.thepalacemuseumdaily.common.interfaces.OnItemClickListener;
import com.solroro.thepalacemuseumdaily.common.utils.DisplayUtil;
import com.solroro.thepalacemuseumdaily.common.utils.NotificationManagerCustom;
import com.solroro.thepalacemuseumdaily.model.bean.Notification;
import com.solroro.thepalacemuseumdaily.model.response.NotificationListResp;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.xutils.http.RequestParams;

public class NotificationAction extends BaseUmengAction
		implements OnItemClickListener<Notification>, NotificationManagerCustom.NotificationCountChangedListener {
	private IRecyclerView mIRecyclerView;
	private NotificationAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_notification_list);
		// Registered here and removed in finish() or onDestroy(), so the listener lives exactly as
		// long as this screen.
		NotificationManagerCustom.get()
								 .addNotificationCountChangedListener(this);
		initView();
	}

	private void initView() {
		// The close button follows the same path as the back key: it plays the sound, then calls
		// finish, which also unregisters the listener.
		findViewById(R.id.layout_notification_list_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				App.playSound(App.mBackSound);
				finish();
				SensorsDataAutoTrackHelper.trackViewOnClick(view);
			}
		});
		mIRecyclerView = (IRecyclerView) findViewById(R.id.layout_notification_list_irecyclerView);
		mIRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		// Only the first card gets a 40dp top gap, which keeps the list clear of the top edge.
		// Every card gets 15dp below it and 20dp on each side. Those side gaps add up to the 40dp
		// the adapter subtracts from the screen width when sizing images.
		mIRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
				int position = parent.getChildAdapterPosition(view);
				if (position == 0) {
					outRect.top = DisplayUtil.dip2px(App.Companion.getInstance(), 40);
				} else {
					outRect.top = 0;
				}
				outRect.bottom = DisplayUtil.dip2px(App.Companion.getInstance(), 15);
				outRect.left = DisplayUtil.dip2px(App.Companion.getInstance(), 20);
				outRect.right = DisplayUtil.dip2px(App.Companion.getInstance(), 20);
			}
		});
		mAdapter = new NotificationAdapter();
		mAdapter.setOnItemClickListener(this);
		mIRecyclerView.setIAdapter(mAdapter);
		loadNotification();
	}

	private void loadNotification() {
		// Posts m=get_all_notifications to the notification endpoint. A null response leaves the
		// current list untouched, while a non-null one replaces it through setList.
		RequestParams params = Api.NOTIFICATION.buildParams();
		params.addBodyParameter("m", "get_all_notifications");
		Api.NOTIFICATION.send(params, NotificationListResp.class, new Api.ResultCallback<NotificationListResp>() {
			@Override
			public void onResult(NotificationListResp data) {
				if (data == null) {
					return;
				}
				mAdapter.setList(data);
			}
		});
	}

	@Override
	public void onBackPressed() {
		App.playSound(App.mBackSound);
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		// Unregisters in finish() as well as onDestroy so no reload arrives after the screen
		// starts closing.
		NotificationManagerCustom.get()
								 .removeNotificationCountChangeListener(this);
		// The enter animation is 0 and the exit is slide_out_to_bottom, so this screen slides down
		// as it closes.
		overridePendingTransition(0, R.anim.slide_out_to_bottom);
	}

	@Override
	protected void onDestroy() {
		// Covers destruction that never passes through finish, such as a system teardown of the
		// activity.
		NotificationManagerCustom.get()
								 .removeNotificationCountChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void onItemClick(int pos, Notification item, View view) {
		App.playSound(App.mClickSound);
		Bundle bundle = new Bundle();
		// The item is passed under the key notification, which NotificationDetailAction reads
		// back. The detail screen slides in from the bottom, and the list gets no exit animation.
		bundle.putParcelable("notification", item);
		ActivityManager.start(this, NotificationDetailAction.class, bundle);
		overridePendingTransition(R.anim.slide_in_from_bottom, 0);
	}

	@Override
	public void onNotificationCountChanged() {
		loadNotification();
	}

	@Override
	public void onUnreadCountChanged() {

	}
}
