/*
 * Lists search hits in a RecyclerView, colors each keyword match in the titles, and on a tap
 * downloads that item's full image behind a progress wheel before opening the content screen. A
 * tap calls download(), and startDownload() gives DownloadManager a fresh ImageDownloadHolder. The
 * holder's callbacks write mDownloadPercent and post messages to mHandler, which updates or hides
 * the wheel and, on completion, opens CollectionContentAction. The active download's URL, holder,
 * row, progress and wheel live in shared fields read by the handler, by onBindViewHolder and by
 * the tap path, so at most one row tracks progress at a time. The list is empty until
 * setSearchResults supplies data.
 */
package com.solroro.thepalacemuseumdaily.business.search;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evlalor.common.manager.ActivityManager;
import com.evlalor.common.utils.AppInfo;
import com.evlalor.common.utils.MSLog;
import com.solroro.thepalacemuseumdaily.App;
import com.solroro.thepalacemuseumdaily.R;
import com.solroro.thepalacemuseumdaily.business.collect.CollectionContentAction;
import com.solroro.thepalacemuseumdaily.common.download.DownloadHolder;
import com.solroro.thepalacemuseumdaily.common.download.DownloadManager;
import com.solroro.thepalacemuseumdaily.common.utils.SensorsManagerKt;
import com.solroro.thepalacemuseumdaily.common.utils.TypefaceUtil;
import com.solroro.thepalacemuseumdaily.common.widget.ProgressWheel;
import com.solroro.thepalacemuseumdaily.model.bean.MainData;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.io.File;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 搜索结果
 */
public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.ViewHolder> {

    private Activity mContext;
    /**
     * Side length in pixels of each square thumbnail: the screen width minus 20dp of margins,
     * split three ways; for example 1080 px at density 3 gives (1080 - 60) / 3 = 340.
     */
    private int mImageWidth = (int) ((AppInfo.SCREEN_WIDTH - AppInfo.SCREEN_DENSITY * 20) / 3);
    private List<MainData> mSearchResults;
    private List<String> mKeywords;
    /**
     * Text color of the spans that format() puts over keyword matches.
     */
    private int mRedColor = ContextCompat.getColor(App.Companion.getInstance(), R.color.calendar_sunday_color);
    // region 下载相关变量
    private String mCurrentDownload;
    /**
     * Holder of the current download; FAILURE messages carry their holder and are ignored unless
     * it is this one, so a late error from a replaced download cannot clear the new one.
     */
    private ImageDownloadHolder mDownloadHolder;
    /**
     * Adapter position of the row being downloaded, or -1 when there is none; onBindViewHolder
     * compares against it to show the wheel again after views are recycled.
     */
    private int mDownloadPosition = -1;
    /**
     * Progress on a 0–360 scale, as computed in onLoading, and passed unchanged to
     * ProgressWheel.setProgress.
     */
    private int mDownloadPercent = 0;
    /**
     * Wheel of the downloading row; onBindViewHolder replaces it when that row is bound to another
     * holder.
     */
    private ProgressWheel mProgressView;
    private boolean mIsPause = false;

    private static final int FAILURE = -1;
    private static final int PROCESSING = 1;
    private static final int COMPLETED = 2;
    /**
     * Download callbacks post here so that all view updates happen on the thread that created the
     * handler. A failed or cancelled download hides the wheel and clears the state if it is still
     * the current one.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Nothing to update before any download has set a wheel.
            if (mProgressView == null) {
                return true;
            }
            try {
                switch (msg.what) {
                    case PROCESSING:
                        // The wheel's tag is the position it was last bound to; if its holder now
                        // shows another row, the update is skipped so that row shows no progress.
                        if (mDownloadPosition != (int) mProgressView.getTag()) {
                            return true;
                        }
                        mProgressView.setProgress(mDownloadPercent);
                        if (mDownloadPosition == 0) {
                            notifyDataSetChanged();
                        }
                        break;
                    case FAILURE:
                        // Reference comparison against the holder passed in by onError or
                        // onCancelled.
                        if (msg.obj != mDownloadHolder) {
                            return true;
                        }
                        mProgressView.setVisibility(View.GONE);
                        // Keeps the position before the reset below, so the row-0 refresh check
                        // still has it.
                        int failedPosition = mDownloadPosition;
                        mDownloadPercent = 0;
                        mDownloadPosition = -1;
                        mCurrentDownload = null;
                        if (failedPosition == 0) {
                            notifyDataSetChanged();
                        }
                        break;
                    case COMPLETED:
                        // Copied before the fields are reset; a negative value means the download
                        // was already cleared and this message is stale.
                        int position = mDownloadPosition;
                        if (position < 0) {
                            return true;
                        }
                        // Drops any further COMPLETED messages still queued, so the content screen
                        // opens at most once per message batch.
                        mHandler.removeMessages(COMPLETED);
                        // While mIsPause is set no screen is opened, but the download state is
                        // cleared so the next tap opens the saved image.
                        if (!mIsPause) {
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
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
    });
    // endregion

    public SearchResultAdapter(Activity context) {
        mContext = context;
    }

    /**
     * Both lists are kept by reference and every row is rebound; the keywords only affect title
     * coloring in formatTitle.
     */
    public void setSearchResults(List<String> keywords, List<MainData> searchResults) {
        mKeywords = keywords;
        mSearchResults = searchResults;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_result, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MainData mainData = mSearchResults.get(position);
        // Records the bound position for the handler's PROCESSING check.
        holder.progress.setTag(position);
        // Even and odd rows alternate backgrounds.
        holder.itemView.setBackgroundResource(position % 2 == 0 ? R.drawable.search_item_selected_bg : R.drawable.selected_bg);
        holder.title.setText(formatTitle(mainData.content_name));
        holder.year.setText(mainData.content_year);

        ImageOptions imageOptions = new ImageOptions.Builder()
                .setSize(mImageWidth, mImageWidth)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setFadeIn(true)
                .build();
        // xUtils loads the thumbnail into the view, cropped to the square size set above.
        x.image().bind(holder.imageView, mainData.thumb_image, imageOptions);

        // If this row is the one downloading, its wheel becomes the one the handler updates and
        // shows the last known progress.
        if (mDownloadPosition == position) {
            mProgressView = holder.progress;
            mProgressView.setProgress(mDownloadPercent);
            mProgressView.setVisibility(View.VISIBLE);
        } else {
            holder.progress.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Returns zero until setSearchResults has supplied a list.
        return mSearchResults == null ? 0 : mSearchResults.size();
    }

    /**
     * Forwards DownloadManager callbacks to mHandler; only mDownloadPercent is written directly,
     * and all view work goes through the handler.
     */
    private class ImageDownloadHolder extends DownloadHolder {
        @Override
        public void onWaiting() {
        }

        @Override
        public void onStarted() {
        }

        @Override
        public void onLoading(long total, long current) {
            MSLog.e("CONTENT_PROCESSING", current + "/" + total);
            // Maps bytes to degrees; for example 512 of 1024 bytes gives 360 × 512 / 1024 = 180.
            mDownloadPercent = (int) (360f * current / total);
            mHandler.sendEmptyMessage(PROCESSING);
        }

        @Override
        public void onSuccess(File result) {
            mHandler.sendEmptyMessage(COMPLETED);
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // Sends itself along so the handler can tell a stale download from the current one.
            mHandler.obtainMessage(FAILURE, this).sendToTarget();
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
            mHandler.obtainMessage(FAILURE, this).sendToTarget();
        }
    }

    /**
     * A tap acts as a toggle: any running download is stopped first, then another row starts a new
     * download, while a second tap on the same row only cancels.
     */
    private void download(ProgressWheel view, int position, MainData mainData) {
        DownloadManager instance = DownloadManager.getInstance();
        if (!TextUtils.isEmpty(mCurrentDownload)) {
            stopDownload();
        }
        if (mDownloadPosition != position) {
            startDownload(instance, view, position, mainData);
        } else {
            // Same row tapped again: the state is cleared and nothing new starts.
            mDownloadPosition = -1;
            mCurrentDownload = null;
        }
    }

    /**
     * The fields are set only after DownloadManager accepts the request, so a DbException leaves
     * the earlier state as it was.
     */
    private void startDownload(DownloadManager downloadManager, ProgressWheel view, int position, MainData mainData) {
        try {
            ImageDownloadHolder holder = new ImageDownloadHolder();
            downloadManager.startDownload(mainData.content_image, true, false, holder);
            mDownloadHolder = holder;
            mCurrentDownload = mainData.content_image;
            mProgressView = view;
            mDownloadPosition = position;
            mDownloadPercent = 0;
            mProgressView.setProgress(0);
            mProgressView.setVisibility(View.VISIBLE);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks DownloadManager to stop the URL in mCurrentDownload and hides the current wheel; for
     * row 0 every row is also rebound.
     */
    public void stopDownload() {
        DownloadManager downloadManager = DownloadManager.getInstance();
        downloadManager.stopDownload(mCurrentDownload);
        if (mProgressView != null) {
            mProgressView.setVisibility(View.GONE);
            if (mDownloadPosition == 0) {
                notifyDataSetChanged();
            }
        }
    }

    private void gotoContentAction(int position) {
        // Shares the whole result list through a static field, so the content screen can page
        // through all results starting at the tapped position.
        CollectionContentAction.MAIN_DATA_LIST = mSearchResults;
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        ActivityManager.start(mContext, CollectionContentAction.class, bundle);
        mContext.overridePendingTransition(R.anim.fade_in, 0);

        // Logs an analytics event with the opened item's id and name.
        SensorsManagerKt.track2(3, mSearchResults.get(position).id, mSearchResults.get(position).content_name);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public ProgressWheel progress;
        public TextView title;
        public TextView year;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.item_search_result_img);
            progress = itemView.findViewById(R.id.item_search_result_progress);
            title = itemView.findViewById(R.id.item_search_result_title_tv);
            year = itemView.findViewById(R.id.item_search_result_year_tv);
            // Makes the image view the same square size as the requested thumbnail.
            imageView.getLayoutParams().width = mImageWidth;
            imageView.getLayoutParams().height = mImageWidth;
            title.setTypeface(TypefaceUtil.TYPEFACE_FZ);
            year.setTypeface(TypefaceUtil.TYPEFACE_FZ);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition() can return NO_POSITION (-1) during layout changes, so
                    // such taps are ignored.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    MainData mainData = mSearchResults.get(position);
                    download(progress, position, mainData);

                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    /**
     * Returns a copy of the title with every match of each non-empty keyword colored; for example
     * "清明上河图" with the keyword "上河" gets one span over characters 2 to 4. Empty titles give an
     * empty string, and a missing keyword list leaves the title plain.
     */
    public SpannableString formatTitle(String str) {
        if (TextUtils.isEmpty(str)) {
            return new SpannableString("");
        }
        if (mKeywords == null || mKeywords.isEmpty()) {
            return new SpannableString(str);
        }
        SpannableString ss = new SpannableString(str);

        for (String keyword : mKeywords) {
            if (TextUtils.isEmpty(keyword)) {
                continue;
            }
            format(str, keyword, 0, ss);
        }

        return ss;
    }

    /**
     * 递归格式化
     */
    private void format(String title, String keyword, int offset, SpannableString ss) {
        // Finds the next match at or after offset, colors it, and recurses past its end, so
        // matches of one keyword never overlap: "aaa" with "aa" colors only 0–2.
        int keywordLength = keyword.length();
        int currentPos = title.indexOf(keyword, offset);
        if (currentPos < 0) {
            return;
        }
        ForegroundColorSpan span = new ForegroundColorSpan(mRedColor);
        ss.setSpan(span, currentPos, currentPos + keywordLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Stops when a match reaches the end of the title.
        if (currentPos + keywordLength < title.length()) {
            format(title, keyword, currentPos + keywordLength, ss);
        }
    }
}
