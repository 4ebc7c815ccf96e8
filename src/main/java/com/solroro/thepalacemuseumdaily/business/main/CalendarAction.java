/*
 * Activity for a calendar screen. It reads EditData records from the local database, keys them by
 * date and passes them to a CalendarAdapter shown in a pinned-header expandable list. It also
 * fetches expo info from the server once per app process, caches the list on App and refreshes the
 * adapter when it arrives.
 */
package com.solroro.thepalacemuseumdaily.business.main;

import android.os.Bundle;
import android.view.View;

import com.google.l99gson.reflect.TypeToken;
import com.solroro.thepalacemuseumdaily.App;
import com.solroro.thepalacemuseumdaily.R;
import com.solroro.thepalacemuseumdaily.base.activity.BaseActivity;
import com.solroro.thepalacemuseumdaily.business.main.adapter.CalendarAdapter;
import com.solroro.thepalacemuseumdaily.common.data.bean.EditData;
import com.solroro.thepalacemuseumdaily.common.data.bean.ExpoInfo;
import com.solroro.thepalacemuseumdaily.common.db.EditDataDal;
import com.solroro.thepalacemuseumdaily.common.httpclient.ApiParam;
import com.solroro.thepalacemuseumdaily.common.httpclient.Client;
import com.solroro.thepalacemuseumdaily.common.httpclient.base.ApiResponseHandler;
import com.solroro.thepalacemuseumdaily.common.widget.MSToast;
import com.xiaos.view.PinnedHeaderExpandableListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CalendarAction extends BaseActivity {

	private ArrayList<EditData> mEditData;
	
	/**
	 * Row heights from integer math on the screen width, fixed when the class first loads.
	 * Example: for a 1080 px screen, 1080 × 165 / 640 = 278 and 1080 × 90 / 640 = 151.
	 */
	public static final int MONTH_VIEW_HEIGHT = App.screenWidth * 165 / 640;
	public static final int EXPO_VIEW_HEIGHT = App.screenWidth * 90 / 640;
	
	private PinnedHeaderExpandableListView mExplistView;
	private CalendarAdapter mAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HashMap<String, EditData> map = null;
		try {
			setContentView(R.layout.layout_calendar);
			findViewById(R.id.layout_calendar_close).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					App.playSound(App.mBackSound);
					finish();
				}
			});
			
			EditDataDal dal = new EditDataDal();
			mEditData = dal.getEditDataList();
			// The data layer is closed as soon as the list is read; the map built next holds
			// everything the adapter needs.
			dal.close();
			map = new HashMap<String, EditData>();
			if (mEditData != null && ! mEditData.isEmpty()) {
				for (EditData element : mEditData) {
					// Records are keyed by their date string, so if two share a date the later one
					// in the list replaces the earlier.
					map.put(element.date, element);
				}
			}
			
			mExplistView = (PinnedHeaderExpandableListView) findViewById(R.id.layout_calendar_explistview);
			// A blank View is used as the pinned header view.
			mExplistView.setHeaderView(new View(this));
			mAdapter = new CalendarAdapter(this,map);
			mExplistView.setAdapter(mAdapter);
		} catch (Exception e) {
			e.printStackTrace();
			MSToast.getInstance().show(getString(R.string.out_of_memory_error));
			finish();
		}
		// Expo info is requested only when App has no cached list, so later openings reuse the
		// first result.
		if (App.getInstance().mExpoInfoData == null) {
			Type listType = new TypeToken<ArrayList<ExpoInfo>>(){}.getType();
			List<ApiParam<?>> params = new ArrayList<ApiParam<?>>();
			params.add(new ApiParam<String>("m", "get_expo"));
			Client.requestSync(this, 2, new ApiResponseHandler() {
				
				@Override
				public void onResult(int interfaceId, byte status, Object object) {
					// Status 1 with a non-null result stores the list and redraws the calendar, -1
					// shows a network error toast, and any other status is ignored.
					switch (status) {
					case 1:
						if (object != null) {
							try {
								App.getInstance().mExpoInfoData = (ArrayList<ExpoInfo>) object;
								mAdapter.notifyDataSetChanged();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						break;
					case -1:
						MSToast.getInstance().show(getString(R.string.network_exception));
						break;

					default:
						break;
					}
				}
			}, params, listType);
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Same exit slide toward the bottom as AboutAction.
		overridePendingTransition(0, R.anim.slide_out_to_bottom);
	}
}
