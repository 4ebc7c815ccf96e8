/*
 * Feeds a staggered grid of full-width year header rows, month tiles and day thumbnails, and on a
 * tap downloads that day's full image before opening the content screen. Callers fill the list
 * through setList or append, and onBindViewHolder sizes each row by its itemType and binds either
 * a bundled asset image or a resized network thumbnail. Only one download is tracked at a time, in
 * shared fields holding its row, percent, URL, callback holder and progress wheel. Download
 * callbacks post messages to a Handler, which updates the wheel, resets the state on failure and
 * opens the content screen on completion. The host should call onPause and onResume so that a
 * download that completes in the background does not open a screen.
 */
package com.solroro.thepalacemuseumdaily.business.all.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.aspsine.irecyclerview.IViewHolder;
import com.evlalor.common.manager.ActivityManager;
import com.evlalor.common.utils.AppInfo;
import com.evlalor.common.utils.MSLog;
import com.solroro.thepalacemuseumdaily.App;
import com.solroro.thepalacemuseumdaily.Constant;
import com.solroro.thepalacemuseumdaily.R;
import com.solroro.thepalacemuseumdaily.business.collect.CollectionContentAction;
import com.solroro.thepalacemuseumdaily.common.download.DownloadHolder;
import com.solroro.thepalacemuseumdaily.common.download.DownloadManager;
import com.solroro.thepalacemuseumdaily.common.utils.DateUtil;
import com.solroro.thepalacemuseumdaily.common.utils.SensorsManagerKt;
import com.solroro.thepalacemuseumdaily.common.utils.TypefaceUtil;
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

public class AllDataAdapter extends RecyclerView.Adapter<IViewHolder> {

    /**
     * Five equal columns across the screen after 16dp of total margin, e.g. a 1080px screen at
     * density 3 gives (1080 - 48) / 5 = 206px, used as both width and height of month and day
     * tiles.
     */
    public int mDayItemWidth = ((int)(AppInfo.SCREEN_WIDTH - 16* AppInfo.SCREEN_DENSITY)/5);

    /**
     * Vertical padding for year rows: half the gap between a tile and a width scaled by 144/1242
     * of the screen, e.g. (206 - 1080 * 144 / 1242) / 2 = (206 - 125.2) / 2, truncated to 40px.
     */
    private int mYearPadding = (int) ((mDayItemWidth - AppInfo.SCREEN_WIDTH * 144.0f / 1242.0f)/2.0f);

    /**
     * Message codes for mHandler; FAILURE carries the callback holder in msg.obj so that messages
     * from a replaced download can be ignored.
     */
    private static final int FAILURE = -1;
    private static final int PROCESSING = 1;
    private static final int COMPLETED = 2;

    private List<DataContainer> mData;
    private Activity mContext;
    private ProgressWheel mProgressView;
    /**
     * Adapter row of the active download, or -1 when none; onBindViewHolder compares it with each
     * bound position to restore the progress wheel after recycling.
     */
    private int mDownloadPosition = -1;
    /**
     * Progress in degrees of the wheel, 0 to 360, written by the download callback and read when
     * the wheel is redrawn.
     */
    private int mDownloadPercent = 0;
    private String mCurrentDownload;
    private ImageDownloadHolder mDownloadHolder;
    /**
     * Checked only when a download completes, to decide whether to open the content screen.
     */
    private boolean mIsPause = false;

    public void onResume() {
        mIsPause = false;
    }

    public void onPause() {
        mIsPause = true;
    }

    public AllDataAdapter(Activity context) {
        super();
        mContext = context;
        mData = new ArrayList<>();
    }

    /**
     * Clearing first makes append see an original size of 0, so a replacement always triggers a
     * full refresh.
     */
    public void setList(List<DataContainer> list) {
        mData.clear();
        append(list);
    }

    /**
     * Inserts are announced as a range only when rows already existed and new ones arrived;
     * appending to an empty list, or appending an empty list, falls back to notifyDataSetChanged.
     */
    public void append(List<DataContainer> list) {
        int originSize = mData.size();
        int increasedCount = list.size();
        mData.addAll(list);

        if (originSize > 0 && increasedCount > 0) {
            notifyItemRangeInserted(originSize, increasedCount);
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

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_collection, parent, false);

        // Staggered-grid params are set here because onBindViewHolder casts itemView's params to
        // that type and changes their height and full-span flag for each row.
        view.setLayoutParams(new StaggeredGridLayoutManager.LayoutParams(StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT, StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(IViewHolder holder, int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        DataContainer dataContainer = mData.get(position);
        // The row index stored on the wheel lets the PROCESSING handler tell whether mProgressView
        // still shows the downloading row or has been recycled for another one.
        viewHolder.progress.setTag(position);

        ViewGroup.LayoutParams lp  = viewHolder.flContent.getLayoutParams();
        StaggeredGridLayoutManager.LayoutParams staggeredLayoutParams = (StaggeredGridLayoutManager.LayoutParams) viewHolder.itemView.getLayoutParams();
        int width=0, height;

        StringBuffer sb = null;
        // Year rows span every column, hide the image view and show the year number and its lunar
        // name as text instead.
        if(dataContainer.itemType == DataContainer.YEAR){
            lp.height = mDayItemWidth;
            lp.width = AppInfo.SCREEN_WIDTH;
            staggeredLayoutParams.setFullSpan(true);
            width = AppInfo.SCREEN_WIDTH;
            height = mDayItemWidth;
            staggeredLayoutParams.height=height;
            // Top padding is two thirds of the bottom padding in integer steps, e.g. 40 / 3 * 2 =
            // 26px on top and 40px below.
            viewHolder.itemView.setPadding(0,mYearPadding / 3 * 2,0,mYearPadding);
            sb = new StringBuffer();
            sb.append("assets://alldata/all_data_year_");
            sb.append(dataContainer.year);
            sb.append(".png");
            viewHolder.selectorView.setBackgroundResource(android.R.color.transparent);
            viewHolder.imageView.setVisibility(View.GONE);
            viewHolder.flYear.setVisibility(View.VISIBLE);
            viewHolder.tvYear.setText(""+dataContainer.year);

            // Heavenly stem index of the lunar year
            int tiangan = (dataContainer.year-3)%10;

            if(tiangan == 0) {
                tiangan = 9;
            } else {
                tiangan = tiangan - 1;
            }

            // Earthly branch index of the lunar year
            int dizhi = (dataContainer.year-3)%12;

            if(dizhi == 0) {
                dizhi = 11;
            } else {
                dizhi = dizhi-1;
            }

            viewHolder.tvYear1.setText("农历" + heavenlyStems[tiangan] + earthlyBranches[dizhi] +"年");

        } else if(dataContainer.itemType == DataContainer.MONTH){
            staggeredLayoutParams.setFullSpan(false);
            lp.width = mDayItemWidth;
            width = mDayItemWidth;
            height = mDayItemWidth;
            staggeredLayoutParams.height = height;
            viewHolder.itemView.setPadding(0,0,0,0);
            sb = new StringBuffer();
            sb.append("assets://month/all_data_month_");
            sb.append(dataContainer.month);
            sb.append(".png");
            viewHolder.selectorView.setBackgroundResource(android.R.color.transparent);
            viewHolder.imageView.setVisibility(View.VISIBLE);
            viewHolder.flYear.setVisibility(View.GONE);

        } else if(dataContainer.itemType == DataContainer.DAY){
            lp.width = mDayItemWidth;
            staggeredLayoutParams.setFullSpan(false);
            width = mDayItemWidth;
            height = mDayItemWidth;
            staggeredLayoutParams.height=height;
            viewHolder.itemView.setPadding(0,0,0,0);
            viewHolder.selectorView.setBackgroundResource(R.drawable.selected_bg);
            viewHolder.flYear.setVisibility(View.GONE);
            viewHolder.imageView.setVisibility(View.VISIBLE);
        } else {
            // An unknown itemType keeps the current height and a width of 0 for the image size.
            height = staggeredLayoutParams.height;
        }

        viewHolder.flContent.setLayoutParams(lp);

        ImageOptions options = new ImageOptions.Builder().setSize(width,height).setImageScaleType(ImageView.ScaleType.CENTER_CROP).setFadeIn(true).build();

        // Asset-backed year and month rows drop any click listener left by a recycled day row.
        if(sb != null) {
            x.image().bind(viewHolder.imageView, sb.toString(),options);
            viewHolder.selectorView.setOnClickListener(null);
        } else {

            Long currentTime = DateUtil.getTimestamp("2020-8-1");
            Long time = DateUtil.getTimestamp(dataContainer.data.content_date);

            String thumb_image = dataContainer.data.thumb_image;


            // Day items dated after the fixed cutoff with type "1" first try an alternate image
            // named by inserting "_jieri" before the extension, e.g. "a/b.jpg" becomes
            // "a/b_jieri.jpg" plus the resize query at mDayItemWidth by mDayItemWidth.
            if(time > currentTime && dataContainer.data.type.equals("1")) {
                String jieri = thumb_image.substring(0,thumb_image.lastIndexOf(".")) + "_jieri.jpg" + "?x-oss-process=image/resize,w_" + mDayItemWidth + ",h_" + mDayItemWidth;
                x.image().bind(viewHolder.imageView,jieri, options, new Callback.CommonCallback<Drawable>() {
                    @Override
                    public void onSuccess(Drawable drawable) {

                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {
                        // If the alternate image fails to load, the plain thumbnail with the same
                        // resize query is bound instead.
                        x.image().bind(viewHolder.imageView, thumb_image + "?x-oss-process=image/resize,w_" + mDayItemWidth + ",h_" + mDayItemWidth, options);
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException e) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }else {
                x.image().bind(viewHolder.imageView, thumb_image + "?x-oss-process=image/resize,w_" + mDayItemWidth + ",h_" + mDayItemWidth, options);
            }
            viewHolder.selectorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, not captured at bind time, because rows
                    // may have moved since binding; a negative value means the holder no longer
                    // has an adapter position.
                    int index = viewHolder.getIAdapterPosition();
                    if (index < 0) return;
                    MainData mainData = mData.get(index).data;
                    download(viewHolder.progress, index, mainData);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }

        // A rebound holder that now shows the downloading row becomes the wheel that progress
        // messages update.
        if (mDownloadPosition == position) {
            mProgressView = viewHolder.progress;
            mProgressView.setProgress(mDownloadPercent);
            mProgressView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.progress.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    static class ViewHolder extends IViewHolder {

        public ProgressWheel progress;
        public ImageView imageView;
        public TextView tvYear, tvYear1;
        public View selectorView;
        public FrameLayout flYear, flContent;

        public ViewHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.item_collection_img_iv);
            progress = (ProgressWheel) itemView.findViewById(R.id.item_collection_progress);
            selectorView = itemView.findViewById(R.id.item_collection_press);
            flYear = itemView.findViewById(R.id.flYear);
            tvYear = itemView.findViewById(R.id.tvYear);
            tvYear1 = itemView.findViewById(R.id.tvYear1);

            tvYear.setTypeface(TypefaceUtil.TYPEFACE_HYXinRenWenSongW);
            tvYear1.setTypeface(TypefaceUtil.TYPEFACE_HYXinRenWenSongW);
            flContent = itemView.findViewById(R.id.flContent);
            // The progress wheel is 35dp square and centred over the tile.
            int paddingSize = (int) ((AppInfo.SCREEN_DENSITY) * 35);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(paddingSize, paddingSize);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            progress.setLayoutParams(lp);
        }

    }

    public static class DataContainer {
        public static final int YEAR = 0x0101;
        public static final int MONTH = 0x0102;
        public static final int DAY = 0x0103;
        public MainData data;
        /**
         * Index into the full data list, which differs from the adapter row index.
         */
        public int position;
        public int itemType;
        public int year, month, dayOfMonth;

    }

    private void gotoContentAction(int position) {
        // The content screen reads its list from this static field, so it is set before the screen
        // is started.
        CollectionContentAction.MAIN_DATA_LIST = App.mDataAll;

        Bundle bundle = new Bundle();
        // Passes the container's own position field, which indexes App.mDataAll, not this adapter's
        // row index. The two differ because year and month rows are interleaved.
        bundle.putInt("position", mData.get(position).position);
        ActivityManager.start(mContext, CollectionContentAction.class, bundle, Constant.COLLECTION_CONTENT);
        mContext.overridePendingTransition(R.anim.fade_in, 0);
        // Records an event with the item's id and name after launching the screen.
        SensorsManagerKt.track2(1, mData.get(position).data.id, mData.get(position).data.content_name);
    }

    private class ImageDownloadHolder extends DownloadHolder {

        /**
         * Callbacks may arrive off the UI thread, so they only set fields and post to mHandler.
         */
        @Override
        public void onLoading(long total, long current) {
            MSLog.e("CONTENT_PROCESSING", current + "/" + total);
            // Bytes are mapped to wheel degrees, e.g. 512 of 1024 bytes gives 180.
            mDownloadPercent = (int) (current * 360f / total);
            mHandler.sendEmptyMessage(PROCESSING);
        }

        @Override
        public void onSuccess(File result) {
            mHandler.sendEmptyMessage(COMPLETED);
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {

            mHandler.obtainMessage(FAILURE, this).sendToTarget();
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {

            mHandler.obtainMessage(FAILURE, this).sendToTarget();
        }

        @Override
        public void onStarted() {

        }

        @Override
        public void onWaiting() {

        }
    }

    /**
     * A tap first stops any running download. A tap on a different row starts a new download, and
     * a second tap on the downloading row only clears the state, which acts as a cancel.
     */
    private void download(ProgressWheel view, int position, MainData mainData) {
        DownloadManager downloadManager = DownloadManager.getInstance();
        if (!TextUtils.isEmpty(mCurrentDownload)) {
            stopDownload();
        }
        if (mDownloadPosition != position) {
            startDownload(downloadManager, view, position, mainData);
        } else {
            mDownloadPosition = -1;
            mCurrentDownload = null;
        }
    }

    private void startDownload(DownloadManager downloadManager, ProgressWheel view, int position, MainData mainData) {
        try {
            // A fresh holder per download lets the FAILURE check compare identity with
            // mDownloadHolder, so a failure or cancel from the stopped download is ignored.
            ImageDownloadHolder holder = new ImageDownloadHolder();
            downloadManager.startDownload(mainData.content_image
                    , true
                    , false
                    , holder);
            // The state fields are set only after startDownload returns; if it throws DbException
            // the previous state is kept.
            mDownloadHolder = holder;
            mCurrentDownload = mainData.content_image;

            mProgressView = view;
            mDownloadPosition = position;
            mDownloadPercent = 0;

            // The passed view is the wheel itself, so looking up its own id returns the same view.
            ProgressWheel progressWheel = (ProgressWheel) view.findViewById(R.id.item_collection_progress);
            progressWheel.setProgress(mDownloadPercent);
            progressWheel.setVisibility(View.VISIBLE);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Built without an explicit Looper, so messages run on the thread that constructs the adapter,
     * which is where view updates must happen.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // With no wheel recorded yet, every message is dropped.
            if (mProgressView == null) {
                return true;
            }

            try {
                switch (msg.what) {
                    case PROCESSING:
                        // If the recorded wheel was recycled for another row its tag no longer
                        // matches, so the update is skipped until rebinding sets mProgressView
                        // again.
                        if (mDownloadPosition != (Integer) mProgressView.getTag()) {
                            return true;
                        }
                        mProgressView.setProgress(mDownloadPercent);

                        // Only row 0 triggers a full refresh here; the other rows rely on the
                        // direct setProgress call.
                        if (mDownloadPosition == 0) {
                            notifyDataSetChanged();
                        }
                        break;
                    case FAILURE:
                        // Drops failures from a holder that has been replaced by a newer download.
                        if (msg.obj != mDownloadHolder) {
                            return true;
                        }
                        mProgressView.setVisibility(View.GONE);
                        int failedPosition = mDownloadPosition;
                        mDownloadPercent = 0;
                        mDownloadPosition = -1;
                        mCurrentDownload = null;
                        if (failedPosition == 0) {
                            notifyDataSetChanged();
                        }
                        break;
                    case COMPLETED:
                        // The position is copied before the state is cleared so that the row-0
                        // refresh check below still works.
                        int position = mDownloadPosition;
                        // Completion after the state was cleared, e.g. by a second tap, opens
                        // nothing.
                        if (position < 0) {
                            // 返回的完成状态不在要跳转显示的范围内
                            return true;
                        }

                        // Removes any other queued completion so the content screen opens at most
                        // once for this message.
                        mHandler.removeMessages(COMPLETED);

                        // While paused no screen is opened, but the download state is cleared so
                        // the next tap opens the saved image.
                        if (!mIsPause) {
                            // Must run before mDownloadPosition is reset to -1, because it reads
                            // the container at that row.
                            gotoContentAction(mDownloadPosition);
                        }
                        mProgressView.setVisibility(View.GONE);

                        mDownloadPercent = 0;
                        mDownloadPosition = -1;
                        mCurrentDownload = null;

                        if (position == 0) {
                            notifyDataSetChanged();
                        }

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

    /**
     * Cancels by URL and hides the wheel, but leaves position, percent and URL to the caller;
     * download resets or replaces them right after.
     */
    public void stopDownload() {
        DownloadManager.getInstance().stopDownload(mCurrentDownload);

        if (mProgressView != null) {
            mProgressView.setVisibility(View.GONE);

            if (mDownloadPosition == 0) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Ten celestial stems indexed by the year calculation in onBindViewHolder.
     */
    public String[] heavenlyStems = {"甲","乙","丙","丁","戊","己","庚","辛","壬","癸"};

    /**
     * Twelve terrestrial branches, indexed the same way.
     */
    public String[] earthlyBranches = {"子","丑","寅","卯","辰","巳","午","未","申","酉","戌","亥"};

    private boolean mShowYear = false;
}
