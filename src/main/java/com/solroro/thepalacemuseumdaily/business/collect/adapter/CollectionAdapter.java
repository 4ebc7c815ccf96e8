/*
 * Binds a list of MainData items to grid cells of fixed height, and when a cell is tapped it
 * either toggles that item's selection or downloads its content image. Only one download runs at a
 * time. Its url, list position, progress and progress wheel live in the adapter's fields, and the
 * download callbacks update them and post messages to mHandler. The handler redraws the wheel on
 * progress. On completion it opens the content screen at that position, unless onPause has been
 * called without a later onResume. Selection is stored on each MainData as isSelected, so it
 * survives rebinding.
 */
package com.solroro.thepalacemuseumdaily.business.collect.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.irecyclerview.IViewHolder;
import com.evlalor.common.manager.ActivityManager;
import com.evlalor.common.utils.AppInfo;
import com.evlalor.common.utils.MSLog;
import com.solroro.thepalacemuseumdaily.Constant;
import com.solroro.thepalacemuseumdaily.R;
import com.solroro.thepalacemuseumdaily.business.collect.CollectionContentAction;
import com.solroro.thepalacemuseumdaily.common.download.DownloadHolder;
import com.solroro.thepalacemuseumdaily.common.download.DownloadManager;
import com.solroro.thepalacemuseumdaily.common.widget.ProgressWheel;
import com.solroro.thepalacemuseumdaily.model.bean.MainData;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class CollectionAdapter extends RecyclerView.Adapter<IViewHolder> {
    private Activity mContext;
    private int mHeight;
    private List<MainData> mData;
    private boolean mSelectEnable = false;
    /**
     * List position of the running download, or -1 when none runs; onBindViewHolder shows the
     * wheel only on the row whose position matches.
     */
    private int mDownloadPosition = -1;
    /**
     * Progress in degrees of the wheel, from 0 to 360, not a percentage; onLoading computes it.
     */
    private int mDownloadPercent = 0;
    /**
     * Message codes the download callbacks post to mHandler; FAILURE carries the download url in
     * obj, the others carry nothing.
     */
    private static final int FAILURE = -1;
    private static final int COMPLETED = 2;
    private static final int PROCESSING = 1;
    /**
     * Wheel of the row currently downloading; onBindViewHolder reassigns it when that row is
     * rebound, because recycled holders change which view shows the row.
     */
    private ProgressWheel mProgressView;
    /**
     * Content image url of the running download, used to ignore FAILURE messages from downloads
     * that have already been replaced or cleared.
     */
    private String mCurrentDownload;
    /**
     * True between onPause and onResume; while it is set, a finished download does not open the
     * content screen.
     */
    private boolean mIsPause = false;

    /**
     * Handles download events on the looper of the thread that created the adapter, so view
     * changes happen there; nothing is done until a wheel has been bound or started.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (mProgressView == null) {
                return true;
            }

            try {
                switch (msg.what) {
                    case FAILURE:
                        // 下载失败
                        if (!TextUtils.equals((String) msg.obj, mCurrentDownload)) {
                            return true;
                        }
                        // The position is kept before the reset because the refresh below depends
                        // on it.
                        int failedPosition = mDownloadPosition;
                        mProgressView.setVisibility(View.GONE);
                        mDownloadPercent = 0;
                        mDownloadPosition = -1;
                        mCurrentDownload = null;
                        // Only a download at position 0 triggers a full refresh; other rows just
                        // lose the wheel.
                        if (failedPosition == 0) {
                            notifyDataSetChanged();
                        }
                        break;
                    case COMPLETED:
                        // 下载完成
                        int tag = mDownloadPosition;
                        // A negative position means the download was already cleared, for example
                        // by a second tap on the same cell, so the completion is dropped.
                        if (tag < 0) {
                            return true;
                        }
                        // Drops any further queued COMPLETED messages, so the content screen opens
                        // once.
                        mHandler.removeMessages(COMPLETED);
                        //根据mIsPause来判断是否是手动回到前台的，
                        //如果不是，则自动跳转。
                        if (!mIsPause) {
                            gotoContentAction(mDownloadPosition,mData.get(mDownloadPosition));
                        }
                        mProgressView.setVisibility(View.GONE);
                        mDownloadPercent = 0;
                        mDownloadPosition = -1;
                        mCurrentDownload = null;
                        if (tag==0) {
                            notifyDataSetChanged();
                        }
                        break;
                    case PROCESSING:
                        // 下载中
                        int tag1 = (Integer) mProgressView.getTag();
                        if (mDownloadPosition != tag1) {
                            return true;
                        }
                        mProgressView.setProgress(mDownloadPercent);
                        if (mDownloadPosition==0) {
                            notifyDataSetChanged();
                        }
                        break;
                    default:
                        break;
                }

            } catch (OutOfMemoryError error) {
                error.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
    });

    public void setSelectEnable(boolean selectable) {
        mSelectEnable = selectable;
    }

    public CollectionAdapter(Activity context) {
        mContext = context;
        // Cell height is a third of the screen width less ten density-independent pixels; for
        // example, a 1080 px wide screen at density 3 gives (1080 - 30) / 3 = 350 px.
        mHeight = (int) ((AppInfo.SCREEN_WIDTH - AppInfo.SCREEN_DENSITY * 10) / 3);
        mData = new ArrayList<MainData>();
    }

    public void onResume() {
        mIsPause = false;
    }

    public void onPause() {
        mIsPause = true;
    }

    /**
     * Replaces the whole list; mData is empty after clear, so append always falls back to a full
     * refresh here.
     */
    public void setList(List<MainData> list) {
        mData.clear();
        append(list);
    }

    /**
     * Adds items at the end. A range insert is announced only when both the old list and the new
     * items are non-empty, so 9 existing plus 6 new notifies positions 9 to 14; otherwise the
     * whole list is refreshed. list must not be null.
     */
    public void append(List<MainData> list) {
        int oldSize = mData.size();
        int appendSize = list.size();
        mData.addAll(list);

        if (oldSize > 0 && appendSize > 0) {
            notifyItemRangeInserted(oldSize, appendSize);
        } else {
            notifyDataSetChanged();
        }
    }

    public void clear() {
        mData.clear();
        notifyDataSetChanged();
    }

    @Override
    public IViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_collection, null);
        view.setLayoutParams(new GridLayoutManager.LayoutParams(
                GridLayoutManager.LayoutParams.MATCH_PARENT, mHeight));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final IViewHolder holder, int i) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        // The position tag lets the PROCESSING handler check that this wheel still shows the
        // downloading row.
        viewHolder.progress.setTag(i);

        final MainData data = mData.get(i);

        // The year overlay is always hidden in this grid.
        viewHolder.flYear.setVisibility(View.GONE);

        ImageOptions opt = new ImageOptions.Builder()
                .setLoadingDrawableId(R.color.collect_default_bg)
                .setFailureDrawableId(R.color.collect_default_bg)
                .setFadeIn(true).build();
        x.image().bind(viewHolder.imageView, data.thumb_image, opt);

        // The checked look appears only while selection mode is on, so isSelected flags left from
        // an earlier selection do not show when it is off.
        if (mSelectEnable && data.isSelected) {
            viewHolder.selectIcon.setImageResource(R.drawable.ico_img_selected);
            viewHolder.selectorView.setBackgroundResource(R.color.collect_default_bg);
        } else {
            viewHolder.selectIcon.setImageResource(R.drawable.transparent);
            viewHolder.selectorView.setBackgroundResource(R.drawable.selected_bg);
        }

        viewHolder.selectorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current adapter position is read at click time instead of the bound i,
                // because items may have moved since binding; a negative value means the holder
                // has no position, and the click is ignored.
                int position = viewHolder.getIAdapterPosition();
                if (position < 0) return;
                MainData data = mData.get(position);
                if (mSelectEnable) {
                    // Selection flips on the data item, and the cell is restyled directly without
                    // a rebind.
                    data.isSelected = !data.isSelected;
                    if (data.isSelected) {
                        viewHolder.selectIcon.setImageResource(R.drawable.ico_img_selected);
                        viewHolder.selectorView.setBackgroundResource(R.color.collect_default_bg);
                    } else {
                        viewHolder.selectIcon.setImageResource(R.drawable.transparent);
                        viewHolder.selectorView.setBackgroundResource(R.drawable.selected_bg);
                    }
                } else {
                    // Outside selection mode a tap starts this item's download, or cancels it if
                    // it is the one running.
                    download(viewHolder.progress, position, data);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // Rebinding the downloading row adopts this holder's wheel as mProgressView and restores
        // its current progress.
        if (mDownloadPosition == i) {
            mProgressView = viewHolder.progress;
            mProgressView.setProgress(mDownloadPercent);
            mProgressView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.progress.setVisibility(View.GONE);
        }
    }

    /**
     * Hands the full list to the content screen through a static field and the tapped position
     * through the bundle, then starts that screen with the request code
     * Constant.COLLECTION_CONTENT.
     */
    private void gotoContentAction(int position, MainData data) {
        CollectionContentAction.MAIN_DATA_LIST = mData;
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        ActivityManager.start(mContext, CollectionContentAction.class, bundle, Constant.COLLECTION_CONTENT);
        mContext.overridePendingTransition(R.anim.fade_in, 0);
    }

    /**
     * Stops any running download first. Tapping the running row again then only clears the
     * position and url, so a second tap cancels. Tapping another row starts its download. If the
     * stopped download later reports FAILURE, its url no longer matches mCurrentDownload, and the
     * handler ignores it.
     */
    private void download(ProgressWheel view, int position, MainData data) {
        DownloadManager manager = DownloadManager.getInstance();

        if (!TextUtils.isEmpty(mCurrentDownload)) {
            //若有下载，停止之前的下载
            stopDownload();
        }

        if (mDownloadPosition != position) {
            startDownload(manager, view, position, data);
        } else {
            mDownloadPosition = -1;
            mCurrentDownload = null;
        }
    }

    /**
     * 开始下载
     * @param manager
     * @param view
     * @param position
     * @param data
     */
    private void startDownload(DownloadManager manager, ProgressWheel view, int position, MainData data) {
        // State is set only after manager.startDownload returns; if it throws DbException, the
        // previous fields stay as they were and no wheel is shown.
        try {
            manager.startDownload(data.content_image, true, false, new CollectionDownloadHolder(data.content_image));
            mCurrentDownload = data.content_image;
            mProgressView = view;
            mDownloadPosition = position;
            mDownloadPercent = 0;
            ProgressWheel progressView = (ProgressWheel) view.findViewById(R.id.item_collection_progress);
            progressView.setProgress(mDownloadPercent);
            progressView.setVisibility(View.VISIBLE);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止下载
     * 若有下载，停止之前的下载
     */
    public void stopDownload() {
        // Asks the manager to stop the current url and hides the wheel, but does not reset the
        // position or url itself; download resets or replaces them afterwards.
        DownloadManager.getInstance().stopDownload(mCurrentDownload);
        if(null != mProgressView){
            mProgressView.setVisibility(View.GONE);
            if (mDownloadPosition==0) {
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Holds the views of one cell, looked up once when the holder is created.
     */
    static class ViewHolder extends IViewHolder {
        public ImageView imageView, selectIcon;
        public View selectorView;
        public ProgressWheel progress;
        public FrameLayout flYear;

        public ViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.item_collection_img_iv);
            progress = (ProgressWheel) view.findViewById(R.id.item_collection_progress);
            selectorView = view.findViewById(R.id.item_collection_press);
            selectIcon = (ImageView) view.findViewById(R.id.item_collection_selected_iv);
            flYear = (FrameLayout)view.findViewById(R.id.flYear);
        }
    }

    /**
     * 下载监听类
     */
    private class CollectionDownloadHolder extends DownloadHolder {
        /**
         * Url this listener was created for; it is sent with FAILURE so the handler can tell
         * whether it is still the current download.
         */
        private final String mUrl;

        CollectionDownloadHolder(String url) {
            mUrl = url;
        }

        @Override
        public void onStarted() {

        }

        @Override
        public void onWaiting() {

        }

        @Override
        public void onLoading(long total, long current) {
            // Converts bytes to wheel degrees; for example, 50 of 200 bytes gives 50 * 360 / 200 =
            // 90.
            MSLog.e("CONTENT_PROCESSING", current + "/" + total);
            mDownloadPercent = (int) (current * 360f / total);
            mHandler.sendEmptyMessage(PROCESSING);
        }

        @Override
        public void onSuccess(File result) {
            // Failure and cancel post FAILURE with this download's id. The handler hides the wheel
            // and clears the state only if that id is still the current download.
            mHandler.sendEmptyMessage(COMPLETED);
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            mHandler.obtainMessage(FAILURE, mUrl).sendToTarget();
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
            // A cancel is handled the same way as an error.
            mHandler.obtainMessage(FAILURE, mUrl).sendToTarget();
        }
    }
}
