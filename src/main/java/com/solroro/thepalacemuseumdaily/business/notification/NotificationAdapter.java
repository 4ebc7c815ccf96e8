/*
 * Turns a list of notifications into fixed-size, rounded image cards loaded with xUtils. Callers
 * replace the contents with setList or add to the end with append. Each card is a bare ImageView
 * wrapped in ViewHolder. A tap reports the position and the item to the OnItemClickListener that
 * the screen registered.
 */
package com.solroro.thepalacemuseumdaily.business.notification;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.irecyclerview.IViewHolder;
import com.evlalor.common.utils.AppInfo;
import com.solroro.thepalacemuseumdaily.App;
import com.solroro.thepalacemuseumdaily.R;
import com.solroro.thepalacemuseumdaily.common.interfaces.OnItemClickListener;
import com.solroro.thepalacemuseumdaily.common.utils.DisplayUtil;
import com.solroro.thepalacemuseumdaily.model.bean.Notification;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class NotificationAdapter extends RecyclerView.Adapter<IViewHolder> {

	/**
	 * Cards span the screen width minus 40dp of side margins, at a 1096:574 aspect ratio. On a
	 * 1080px screen at density 3, that gives 1080 - 120 = 960 wide and 960 * 574 / 1096 ≈ 502 high
	 * after truncation.
	 */
	private int mImageWidth = (int) (AppInfo.SCREEN_WIDTH - 40 * AppInfo.SCREEN_DENSITY);
	private int mImageHeight = (int) (mImageWidth * 574f / 1096);

	private List<Notification> mNotifications = new ArrayList<>();

	private OnItemClickListener<Notification> mOnItemClickListener;

	public void setOnItemClickListener(OnItemClickListener<Notification> listener) {
		mOnItemClickListener = listener;
	}

	/**
	 * The list is cleared first, so the append that follows sees zero items and takes the
	 * full-refresh branch.
	 */
	public void setList(List<Notification> notifications) {
		mNotifications.clear();
		append(notifications);
	}

	public void append(List<Notification> notifications) {
		int itemCount = mNotifications.size();
		int addSize = notifications.size();
		mNotifications.addAll(notifications);
		// Animated range inserts are used only when rows already existed and new ones were added:
		// appending 5 to 10 existing rows notifies positions 10 through 14. An empty starting list
		// or an empty input falls back to a full refresh.
		if (itemCount > 0 && addSize > 0) {
			notifyItemRangeInserted(itemCount, addSize);
		} else {
			notifyDataSetChanged();
		}
	}

	public void clear() {
		mNotifications.clear();
		notifyDataSetChanged();
	}

	@NonNull
	@Override
	public IViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
		// The item view is the ImageView itself with an explicit size, so no layout is inflated
		// and ViewHolder can cast it directly.
		ImageView imageView = new ImageView(viewGroup.getContext());
		imageView.setLayoutParams(new RecyclerView.LayoutParams(mImageWidth, mImageHeight));
		final ViewHolder holder = new ViewHolder(imageView);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The position is read at tap time rather than captured at creation, because a
				// recycled holder moves between rows. A negative value means the holder has no
				// current position, and the tap is ignored.
				int pos = holder.getIAdapterPosition();
				if (mOnItemClickListener != null && pos >= 0) {
					mOnItemClickListener.onItemClick(pos, mNotifications.get(pos), view);
				}
				SensorsDataAutoTrackHelper.trackViewOnClick(view);
			}
		});
		return holder;
	}

	@Override
	public void onBindViewHolder(@NonNull IViewHolder iViewHolder, int i) {
		ViewHolder holder = (ViewHolder) iViewHolder;

		// A new options object is built on each bind. The menu_press colour serves as both the
		// loading and the failure placeholder, and decoding is sized to the card dimensions.
		ImageOptions imageOptions = new ImageOptions.Builder()
								   .setSize(mImageWidth, mImageHeight)
								   .setRadius(DisplayUtil.dip2px(App.Companion.getInstance(), 5))
								   .setImageScaleType(ImageView.ScaleType.FIT_CENTER)
								   .setLoadingDrawableId(R.color.menu_press)
								   .setFailureDrawableId(R.color.menu_press)
								   .setPlaceholderScaleType(ImageView.ScaleType.FIT_CENTER)
								   .setForceLoadingDrawable(true)
								   .setFadeIn(true)
								   .build();

		x.image().bind(holder.mImage, mNotifications.get(i).getThumb(), imageOptions);
	}

	@Override
	public int getItemCount() {
		return mNotifications.size();
	}

	static class ViewHolder extends IViewHolder {
		public ImageView mImage;

		public ViewHolder(View itemView) {
			super(itemView);
			mImage = (ImageView) itemView;
		}
	}


}
