/*
 * Shows a three-column grid of thumbnails with two tap behaviours: in select mode a tap flips the
 * item's isSelected flag, otherwise it downloads the item's content image while a ProgressWheel on
 * that cell fills. Only one download is tracked at a time, through mCurrentDownload,
 * mDownloadPosition, mDownloadPercent and mProgressView, which are shared by the tap handlers, the
 * bind code and mHandler. Download callbacks post messages to mHandler, which moves the wheel and,
 * on completion, opens CollectionContentAction with the whole list unless onPause was the last
 * lifecycle call. Tapping the downloading cell again cancels it.
 */
package com.solroro.thepalacemuseumdaily.business.topic.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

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
import com.solroro.thepalacemuseumdaily.common.utils.SensorsManagerKt;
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

public class TopicDetailImageAdapter extends RecyclerView.Adapter<IViewHolder> {

    /**
     * Message codes for mHandler; FAILURE covers both errors and cancellations.
     */
    private static final int PROCESSING = 0x01;
    private static final int COMPLETED = 0x02;
    private static final int FAILURE = -0x01;

    private Activity mContext;
    private List<MainData> mData;
    /**
     * When true, taps toggle selection instead of starting a download.
     */
    private boolean mSelectEnable = false;

    private int mHeight;

    /**
     * Wheel of the cell showing the active download; onBindViewHolder reassigns it when that
     * position is rebound to another holder.
     */
    private ProgressWheel mProgressView;
    /**
     * -1 means no download is in progress.
     */
    private int mDownloadPosition = -1;
    /**
     * Holds wheel degrees from 0 to 360, as set in onLoading, not a percentage.
     */
    private int mDownloadPercent = 0;
    private String mCurrentDownload;
    /**
     * Set only by onPause and onResume, so the host must forward its lifecycle for completion to
     * skip opening the content screen.
     */
    private boolean mIsPause = false;

    public TopicDetailImageAdapter(Activity context) {
        mContext = context;
        // Cell side is (screen width - 2 * 15dp - 2 * 10dp) / 3; at 1080px and density 3 that is
        // (1080 - 90 - 60) / 3 = 310. It is used for both row height and thumbnail size.
        mHeight = (int) ((AppInfo.SCREEN_WIDTH - 15 * AppInfo.SCREEN_DENSITY * 2 - 10 * AppInfo.SCREEN_DENSITY * 2) / 3);
        mData = new ArrayList<>();
    }

    public void setSelectEnable(boolean enable) {
        mSelectEnable = enable;
    }

    public void onResume() {
        mIsPause = false;
    }

    public void onPause() {
        mIsPause = true;
    }

    public void setList(List<MainData> list) {
        mData.clear();
        append(list);
    }

    /**
     * Uses the same notification rule as TopicAdapter: a ranged insert only when both the old list
     * and the new items are non-empty.
     */
    public void append(List<MainData> list) {
        int positionStart = mData.size();
        int itemCount = list.size();
        mData.addAll(list);
        if (positionStart > 0 && itemCount > 0) {
            notifyItemRangeInserted(positionStart, itemCount);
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
        // Inflated without a parent, so the next line supplies the layout params: -1 is
        // MATCH_PARENT width with the fixed cell height.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_collection, null);
        view.setLayoutParams(new GridLayoutManager.LayoutParams(-1, mHeight));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final IViewHolder helper, int position) {
        final ViewHolder viewHolder = (ViewHolder) helper;
        // The tag records which position this wheel is bound to, so the handler can tell whether
        // it still belongs to the downloading item.
        viewHolder.progress.setTag(position);
        final MainData data = mData.get(position);

        ImageOptions.Builder builder;
        ImageOptions options;
        builder = new ImageOptions.Builder();
        options = builder.setSize(mHeight, mHeight)
                .setImageScaleType(ScaleType.FIT_XY)
                .setLoadingDrawableId(R.color.collect_default_bg)
                .setFailureDrawableId(R.color.collect_default_bg)
                .setFadeIn(true).build();

        x.image().bind(viewHolder.imageView, data.thumb_image, options);
        // The selected look needs both select mode and the flag, so leaving select mode shows
        // every cell unselected while keeping the flags.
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
                int position = viewHolder.getIAdapterPosition();
                if (position < 0) return;
                MainData data = mData.get(position);
                if (mSelectEnable) {
                    data.isSelected = !data.isSelected;
                    if (data.isSelected) {
                        viewHolder.selectIcon.setImageResource(R.drawable.ico_img_selected);
                        viewHolder.selectorView.setBackgroundResource(R.color.collect_default_bg);
                    } else {
                        viewHolder.selectIcon.setImageResource(R.drawable.transparent);
                        viewHolder.selectorView.setBackgroundResource(R.drawable.selected_bg);
                    }
                } else {
                    // Outside select mode, a tap starts, switches or cancels the download for this
                    // position.
                    download(viewHolder.progress, position, data);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // Moves the live wheel onto whichever holder now shows the downloading position and hides
        // the wheel on every other recycled cell.
        if (mDownloadPosition == position) {
            mProgressView = viewHolder.progress;
            mProgressView.setProgress(mDownloadPercent);
            viewHolder.progress.setVisibility(View.VISIBLE);
        } else {
            viewHolder.progress.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    private void gotoContentAction(int position, MainData data) {
        // Hands the adapter's own list to the content screen through a static field, so both share
        // one list.
        CollectionContentAction.MAIN_DATA_LIST = mData;
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putBoolean("SHOW_TOPIC", true);
        ActivityManager.start(mContext, CollectionContentAction.class, bundle, Constant.COLLECTION_CONTENT);
        mContext.overridePendingTransition(R.anim.fade_in, 0);

        SensorsManagerKt.track2(2, mData.get(position).id, mData.get(position).content_name);
    }

    private void download(ProgressWheel view, int position, MainData data) {
        DownloadManager manager = DownloadManager.getInstance();
        // Any running download is stopped before deciding what to do next.
        if (!TextUtils.isEmpty(mCurrentDownload)) {
            stopDownload();
        }
        // Example: while item 4 downloads, tapping 7 stops 4 and starts 7, but tapping 4 again
        // only clears the state, which acts as a cancel.
        if (mDownloadPosition != position) {
            startDownload(manager, view, position, data);
        } else {
            mDownloadPosition = -1;
            mCurrentDownload = null;
        }
    }

    private void startDownload(DownloadManager downloadManager, ProgressWheel view, final int position, MainData data) {
        try {
            // State is recorded only after startDownload returns; a DbException resets it. The
            // holder keeps the URL so late failures can be matched.
            downloadManager.startDownload(data.content_image, true, false, new CollectionDownloadHolder(data.content_image));
            mCurrentDownload = data.content_image;
            mProgressView = view;
            mDownloadPosition = position;
            mDownloadPercent = 0;

            ProgressWheel progress = (ProgressWheel) view.findViewById(R.id.item_collection_progress);
            progress.setProgress(mDownloadPercent);
            progress.setVisibility(View.VISIBLE);
        } catch (DbException e) {
            e.printStackTrace();
            mDownloadPosition = -1;
            mCurrentDownload = null;
            mDownloadPercent = 0;
        }

    }

    /**
     * Leaves mDownloadPosition and mCurrentDownload as they are; callers such as download() reset
     * them. A full refresh is requested only when the download sits at position 0.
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
     * Carries its own URL so FAILURE messages from an older download can be told apart from the
     * current one.
     */
    private class CollectionDownloadHolder extends DownloadHolder {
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
            MSLog.e("CONTENT_PROCESSING", current + "/" + total);
            // progress is measured in degrees of the wheel (0..360)
            mDownloadPercent = (int) (current * 360.0f / total);
            // Only the shared value is written here; the wheel reads the latest value when the
            // handler processes the message.
            mHandler.sendEmptyMessage(PROCESSING);
        }

        @Override
        public void onSuccess(File result) {
            // Carries no URL, so the handler finishes whatever download mDownloadPosition points
            // to at that moment.
            mHandler.sendEmptyMessage(COMPLETED);
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // Errors and cancellations both report the URL, which the handler compares with
            // mCurrentDownload.
            mHandler.obtainMessage(FAILURE, mUrl).sendToTarget();
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
            mHandler.obtainMessage(FAILURE, mUrl).sendToTarget();
        }
    }

    /**
     * Created without an explicit looper, so it uses the looper of the thread that builds the
     * adapter, and the view updates run there.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // With no wheel ever bound to a download there is nothing to update, and the message
            // is dropped.
            if (mProgressView == null) {
                return true;
            }
            try {
                switch (msg.what) {
                    case PROCESSING:
                        // Skips updates once the wheel has been recycled to another position; the
                        // tag is the Integer set during binding.
                        if (mDownloadPosition != (int) mProgressView.getTag()) {
                            return true;
                        }
                        mProgressView.setProgress(mDownloadPercent);
                        if (mDownloadPosition == 0) {
                            notifyDataSetChanged();
                        }
                        break;
                    case COMPLETED:
                        // Keeps the position before the state is cleared, for the refresh check
                        // below.
                        int position = mDownloadPosition;
                        if (position < 0) {
                            return true;
                        }
                        // Drops any queued duplicate completions so the content screen opens at
                        // most once for this finish.
                        mHandler.removeMessages(COMPLETED);
                        // Completion opens the content screen, except while paused, then clears all
                        // download state so the next tap starts fresh.
                        if (!mIsPause) {
                            gotoContentAction(mDownloadPosition, mData.get(mDownloadPosition));
                        }
                        mProgressView.setVisibility(View.GONE);
                        mDownloadPercent = 0;
                        mDownloadPosition = -1;
                        mCurrentDownload = null;
                        if (position == 0) {
                            notifyDataSetChanged();
                        }
                        break;
                    case FAILURE:
                        // Failures and cancellations of the current download hide the wheel and
                        // clear the state.
                        if (!TextUtils.equals((String) msg.obj, mCurrentDownload)) {
                            // A failure from a download that is no longer current leaves the state
                            // untouched.
                            break;
                        }
                        mProgressView.setVisibility(View.GONE);
                        mDownloadPercent = 0;
                        mDownloadPosition = -1;
                        mCurrentDownload = null;
                        notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
    });

    static class ViewHolder extends IViewHolder {
        public ImageView imageView;

        public ProgressWheel progress;

        public View selectorView;

        public ImageView selectIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.item_collection_img_iv);
            progress = (ProgressWheel) itemView.findViewById(R.id.item_collection_progress);
            selectorView = itemView.findViewById(R.id.item_collection_press);
            selectIcon = (ImageView) itemView.findViewById(R.id.item_collection_selected_iv);
        }
    }
}
