/*
 * Shows one day's entry as a fragment: a mask image over a cover image, a progress bar, and the
 * content image downloaded in the background. The entry comes from the arguments and drives
 * everything: its type, whether local resources are used, and the cover, content and share image
 * URLs. startDownload looks up or creates DownloadManager records for the cover and the content
 * image. The two RequestCallBack subclasses update shared byte counters and completion flags from
 * download callbacks and post codes to mHandler, which updates the progress bar and the cover on
 * its own thread. Once both images are complete, the entry is marked downloaded, and only then
 * does a tap on the mask reveal the content.
 */
package com.solroro.thepalacemuseumdaily.business.main;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.solroro.thepalacemuseumdaily.App;
import com.solroro.thepalacemuseumdaily.R;
import com.solroro.thepalacemuseumdaily.base.activity.BaseFragment;
import com.solroro.thepalacemuseumdaily.common.data.bean.MainData;
import com.solroro.thepalacemuseumdaily.common.download.DownloadInfo;
import com.solroro.thepalacemuseumdaily.common.download.DownloadManager;
import com.solroro.thepalacemuseumdaily.common.download.DownloadService;
import com.solroro.thepalacemuseumdaily.common.widget.MSToast;
import com.solroro.thepalacemuseumdaily.common.widget.MaskImage;
import com.solroro.thepalacemuseumdaily.utils.BitmapWorkerTask;
import com.solroro.thepalacemuseumdaily.utils.LocalCache;
import com.solroro.thepalacemuseumdaily.utils.MSLog;
import com.solroro.thepalacemuseumdaily.utils.Tools;

import java.io.File;

public class ContentFragment extends BaseFragment {

    /**
     * Message codes posted to mHandler; FAILURE is posted by the callbacks but reaches the
     * handler's default branch, which returns without doing anything.
     */
    private static final int FAILURE = -1;
    private static final int PROCESSING = 1;
    private static final int COMPLETED = 2;
    private static final int SET_COVER = 3;

    /**
     * Both views are set in initView and set to null again in onDestroyView.
     */
    private MaskImage mMaskImage;
    private ImageView mCoverImage;

    private View mView;
    /**
     * The day's entry; its isDownloaded and mCoverCompleted flags are written here and read by
     * showContent and startDownload.
     */
    private MainData mData;
    //内容是否下载完成
    private boolean mContentCompleted = false;
    //分享图是否下载完成
    private boolean mContentShareCompleted = false;
    //封面是否正在下载
    private boolean mCoverLoading = false;
    //内容是否正在下载
    private boolean mContentLoading = false;

    /**
     * Byte counts reported by the two download callbacks; mHandler adds cover and content together
     * so one bar shows both downloads.
     */
    private long mCoverTotal = 0;
    private long mCoverCurrent = 0;
    private long mContentTotal = 0;
    private long mContentCurrent = 0;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with no parent, so the root layout's own layout parameters are not applied.
        mView = inflater.inflate(R.layout.layout_content_fragment, null);
        // The entry is read from the "main_data" argument only when it is not already set. A
        // recreated view keeps the entry it had, and with no entry no view is initialised.
        if (mData == null) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                mData = (MainData) bundle.getSerializable("main_data");
            }
        }
        if (mData != null) {
            initView();
        }
        return mView;
    }

    private void initView() {
        {
            // The progress bar starts hidden at zero and is shown only once a download is resumed
            // or created.
            ProgressBar proccessBar = (ProgressBar) mView.findViewById(R.id.layout_content_fragment_process);
            proccessBar.setProgress(0);
            proccessBar.setVisibility(View.GONE);
        }
        // Only touches inside a vertical band count. With a 1920-pixel screen and density 3.0, the
        // top is 1920/6 + 270 = 590 and the bottom is 1920 - 315 = 1605.
        final int maskImageTouchTop = (int) (App.screenHeight / 6 + 90.0F * App.screenDensity);
        final int maskImageTouchBottom = (int) (App.screenHeight - App.screenDensity * 105.0F);
        mMaskImage = (MaskImage) mView.findViewById(R.id.layout_content_fragment_mask);
        mMaskImage.setOnTouchListener(new View.OnTouchListener() {

            private int ACTION_DOWN_X;
            private int ACTION_DOWN_Y;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // When MainAction.CLICK_ENABLE is false, events are ignored but still consumed,
                // because the method returns true in every case.
                if (MainAction.CLICK_ENABLE) {
                    final int x = (int) event.getX();
                    final int y = (int) event.getY();
                    // A down inside the band records where it happened and plays the first cover
                    // sound.
                    if (event.getAction() == MotionEvent.ACTION_DOWN && y > maskImageTouchTop && y < maskImageTouchBottom) {
                        ACTION_DOWN_X = x;
                        ACTION_DOWN_Y = y;
                        App.playSound(App.mCoverSound1);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        // A tap is an up within 10 pixels of the recorded down on both axes and
                        // still inside the band. A drag of more than 10 pixels does not open the
                        // content.
                        if (Math.abs(ACTION_DOWN_X - x) <= 10 && Math.abs(ACTION_DOWN_Y - y) <= 10 && y > maskImageTouchTop
                                && y < maskImageTouchBottom) {
                            showContent();
                        }
                    }
                }
                return true;
            }
        });
        mCoverImage = (ImageView) mView.findViewById(R.id.layout_content_fragment_bg);
        mCoverImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showContent();
            }
        });
        // Runs only after both views have been found, because it sets their visibility and
        // backgrounds.
        initMaskAndCover();
    }

    // 加载封面和内容图片
    @SuppressLint("NewApi")
    private void initMaskAndCover() {
        // Type "1" entries show no mask; their share image is loaded instead, and the load sets
        // mContentShareCompleted.
        if (!TextUtils.isEmpty(mData.type) && mData.type.equals("1")) {
            mMaskImage.setVisibility(View.GONE);
            loadShareImage();
        } else {
            mMaskImage.setVisibility(View.VISIBLE);
            try {
                final StringBuilder sb = new StringBuilder();
                // Builds a drawable name from the number after the last '-' in content_date.
                // Integer.valueOf drops leading zeros, so a value ending in "-07" gives "date_7".
                sb.append("date_").append(Integer.valueOf(mData.content_date.substring(mData.content_date.lastIndexOf('-') + 1)));
                // setBackground exists only from Jelly Bean on; older versions use the deprecated
                // setBackgroundDrawable with the same drawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mMaskImage.setBackground(new BitmapDrawable(getResources(), MaskImage.getBitmap(getActivity(),
                            Tools.getResId(sb.toString(), getActivity(), R.drawable.class), Bitmap.Config.ARGB_8888)));
                } else {
                    mMaskImage.setBackgroundDrawable(new BitmapDrawable(getResources(), MaskImage.getBitmap(getActivity(),
                            Tools.getResId(sb.toString(), getActivity(), R.drawable.class), Bitmap.Config.ARGB_8888)));

                }
            } catch (final OutOfMemoryError er) {
                MSToast.getInstance().show("内存溢出");
                er.printStackTrace();
            } catch (final Exception e) {
                MSToast.getInstance().show("内存溢出");
                e.printStackTrace();
            }
        }

        // Local-resource entries are marked downloaded with their cover complete, so startDownload
        // does no network work for them and the mask stays hidden.
        if (!TextUtils.isEmpty(mData.use_local_res) && mData.use_local_res.equals("1")) {
            mData.isDownloaded = true;
            mData.mCoverCompleted = true;
            mMaskImage.setVisibility(View.GONE);
        } else {
            // For downloaded entries the mask is shown again unless the type is "1", and the cover
            // falls back to the default background until setCover finds a cached file.
            if (TextUtils.isEmpty(mData.type) || !mData.type.equals("1")) {
                mMaskImage.setVisibility(View.VISIBLE);
            }
            mCoverImage.setBackgroundResource(R.drawable.content_bg);
        }
        // Called in both cases; setCover only decodes if the cover file is already in the local
        // cache.
        setCover(mData.cover_image);
    }

    /**
     * Callers must wait until the view exists: the work is posted to mView's queue, so it runs on
     * the UI thread after layout.
     */
    public void startDownload() {
        if (mData == null) {
            return;
        }
        if (mData.mCoverCompleted) {
            setCover(mData.cover_image);
        }
        // The cover is handled first and then the content image. Each is looked up in the
        // DownloadManager by the MD5 of its URL, then resumed, accepted as finished, or created.
        if (!mData.isDownloaded) {
            mView.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        final ProgressBar proccessBar = (ProgressBar) mView.findViewById(R.id.layout_content_fragment_process);
                        RequestCallBack<File> baseCallBack;
                        DownloadInfo coverDownloadInfo;
                        HttpHandler.State coverState;
                        final DownloadManager downloadManager = DownloadService.getDownloadManager(getActivity());
                        coverDownloadInfo = downloadManager.getDownloadInfo(getCoverImageFileName());
                        if (coverDownloadInfo != null) {
                            coverState = coverDownloadInfo.getState();
                            switch (coverState) {
                                case WAITING:
                                case STARTED:
                                case LOADING:
                                    // While a record is waiting or running, it is resumed only if
                                    // this fragment has not started tracking it, so repeated calls
                                    // do not attach extra callbacks. Failed or cancelled records
                                    // are resumed every time.
                                    if (!mCoverLoading) {
                                        try {
                                            mCoverLoading = true;
                                            proccessBar.setVisibility(View.VISIBLE);
                                            downloadManager.resumeDownload(coverDownloadInfo, new CoverDownloadRequestCallBack());
                                        } catch (final DbException e) {
                                            LogUtils.e(e.getMessage(), e);
                                        }
                                    }
                                    break;
                                case FAILURE:
                                case CANCELLED:
                                    try {
                                        mCoverLoading = true;
                                        proccessBar.setVisibility(View.VISIBLE);
                                        downloadManager.resumeDownload(coverDownloadInfo, new CoverDownloadRequestCallBack());
                                    } catch (final DbException e) {
                                        LogUtils.e(e.getMessage(), e);
                                    }
                                    break;
                                // A finished cover record needs no download; the cached file is
                                // decoded straight away.
                                case SUCCESS:
                                    //加载封面
                                    mData.mCoverCompleted = true;
                                    setCover(mData.cover_image);
                                    break;
                            }
                        } else {
                            proccessBar.setVisibility(View.VISIBLE);
                            mCoverLoading = true;
                            // No record exists yet, so a new cover download is created, keyed by
                            // the MD5 of the cover URL and saved to the cache path for that URL.
                            coverDownloadInfo = downloadManager.addNewDownload(mData.cover_image, getCoverImageFileName(), LocalCache.IMAGE.getLocalImgPath(mData.cover_image), true, false, null);
                            final HttpHandler<File> handler = coverDownloadInfo.getHandler();
                            if (handler != null) {
                                baseCallBack = handler.getRequestCallBack();
                                // The cover callback is attached through the manager's wrapper
                                // only if it has none yet, so an existing listener is not
                                // replaced.
                                if (baseCallBack instanceof DownloadManager.ManagerCallBack) {
                                    final DownloadManager.ManagerCallBack managerCallBack = (DownloadManager.ManagerCallBack) baseCallBack;
                                    if (managerCallBack.getBaseCallBack() == null) {
                                        managerCallBack.setBaseCallBack(new CoverDownloadRequestCallBack());
                                    }
                                }
                            }
                        }

                        final String imgPath = LocalCache.IMAGE.getLocalImgPath(mData.content_image);
                        final String filename = getContentImageFileName();
                        DownloadInfo contentDownloadInfo;
                        HttpHandler.State contentState;
                        contentDownloadInfo = downloadManager.getDownloadInfo(getContentImageFileName());
                        if (contentDownloadInfo != null) {
                            // A record whose save path no longer matches the current cache path is
                            // removed and replaced with a new download. The early return skips the
                            // completion check below, because nothing can be complete yet.
                            if (!contentDownloadInfo.getFileSavePath().equals(imgPath)) {
                                try {
                                    downloadManager.removeDownload(contentDownloadInfo);
                                } catch (final DbException e1) {
                                    e1.printStackTrace();
                                }
                                createDownload(downloadManager, imgPath, filename);
                                return;
                            }

                            contentState = contentDownloadInfo.getState();
                            switch (contentState) {
                                case WAITING:
                                case STARTED:
                                case LOADING:
                                    if (!mContentLoading) {
                                        try {
                                            mContentLoading = true;
                                            proccessBar.setVisibility(View.VISIBLE);
                                            downloadManager.resumeDownload(contentDownloadInfo, new ContentDownloadRequestCallBack());
                                        } catch (final DbException e) {
                                            LogUtils.e(e.getMessage(), e);
                                        }
                                    }
                                    break;
                                case FAILURE:
                                case CANCELLED:
                                    try {
                                        mContentLoading = true;
                                        proccessBar.setVisibility(View.VISIBLE);
                                        downloadManager.resumeDownload(contentDownloadInfo, new ContentDownloadRequestCallBack());
                                    } catch (final DbException e) {
                                        LogUtils.e(e.getMessage(), e);
                                    }
                                    break;
                                case SUCCESS:
                                    // 已经下载成功
                                    mContentCompleted = true;
                                    break;
                            }
                        } else {
                            createDownload(downloadManager, imgPath, filename);
                        }
                        // Covers the case where both records were already finished. No callback
                        // will fire, so COMPLETED is posted here to mark the entry downloaded and
                        // hide the bar.
                        if (mData.mCoverCompleted && mContentCompleted) {
                            mHandler.sendEmptyMessage(COMPLETED);
                        }
                    } catch (final Exception ex) {
                        LogUtils.e(ex.getMessage(), ex);
                    }

                }
            });
        }
    }

    /**
     * Creates the content download, in the same way the cover branch of startDownload creates its
     * download, and attaches ContentDownloadRequestCallBack unless the manager's wrapper already
     * has a callback.
     */
    private void createDownload(DownloadManager downloadManager, String imgPath, String filename) {
        mView.findViewById(R.id.layout_content_fragment_process).setVisibility(View.VISIBLE);
        RequestCallBack<File> callBack;
        DownloadInfo contentDownloadInfo;
        // Set before addNewDownload, so a later startDownload does not resume this record again
        // while it runs.
        mContentLoading = true;
        try {
            contentDownloadInfo = downloadManager
                    .addNewDownload(mData.content_image, filename, imgPath, true,
                            false, null);
            final HttpHandler<File> handler = contentDownloadInfo.getHandler();
            if (handler != null) {
                callBack = handler.getRequestCallBack();
                if (callBack instanceof DownloadManager.ManagerCallBack) {
                    final DownloadManager.ManagerCallBack managerCallBack = (DownloadManager.ManagerCallBack) callBack;
                    if (managerCallBack.getBaseCallBack() == null) {
                        managerCallBack.setBaseCallBack(new ContentDownloadRequestCallBack());
                    }
                }
            }
        } catch (final DbException e) {
            e.printStackTrace();
        }
    }

    public void stopDownload() {
    }

    // 显示内容
    private void showContent() {
        // The content opens only when MainAction.mShowState is 1 and both images are downloaded.
        // The host activity must be a MainAction, because it is cast without a check.
        if (MainAction.mShowState == 1 && (mData.isDownloaded)) {
            // The second cover sound plays 100 ms after the mask is hidden, not at once.
            mMaskImage.postDelayed(new Runnable() {
                @Override
                public void run() {
                    App.playSound(App.mCoverSound2);
                }
            }, 100);
            mMaskImage.setVisibility(View.GONE);
            if (((MainAction) getActivity()).mCallback != null) {
                ((MainAction) getActivity()).mCallback.showContent();
            }
        }
    }

    /**
     * Puts the mask back over the content, except for type "1" entries, which never show it.
     */
    public void showCover() {
        if (!TextUtils.isEmpty(mData.type) && mData.type.equals("1")) {
            mMaskImage.setVisibility(View.GONE);
        } else {
            mMaskImage.setVisibility(View.VISIBLE);
        }
    }

    // 加载封面图
    private void setCover(final String name) {
        // Decodes off the UI thread and hands the bitmap to mHandler as SET_COVER. Nothing happens
        // before the view exists or when the file is not cached.
        if (mView != null) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    final File imageFile = LocalCache.IMAGE.loadLocalCache(name);
                    if (imageFile != null) {
                        try {
                            // obtainMessage reuses a pooled Message. The bitmap is applied on the
                            // handler's thread, where mHandler also sets mCoverCompleted.
                            final Message msg = mHandler.obtainMessage();
                            msg.obj = MaskImage.getBitmap(getActivity(), imageFile.getAbsolutePath());
                            msg.what = SET_COVER;
                            mHandler.sendMessage(msg);
                        } catch (final OutOfMemoryError e) {
                            e.printStackTrace();
                        } catch (final Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                }
            }).start();
        }
    }

    public void removeCover() {
        // Drops SET_COVER messages not yet handled, so a queued decode does not bring the cover
        // back after it is reset.
        mHandler.removeMessages(SET_COVER);
        if (mCoverImage != null) {
            mCoverImage.setBackgroundResource(R.drawable.content_bg);
        }
    }

    private String getCoverImageFileName() {
        // The MD5 of the URL is the DownloadManager key; lookup and creation in startDownload both
        // use it, so they always agree.
        return Tools.getMD5(mData.cover_image);
    }

    private String getContentImageFileName() {
        return Tools.getMD5(mData.content_image);
    }

    public String getContentImageFilePath() {
        return LocalCache.IMAGE.getLocalImgPath(mData.content_image);
    }

    public String getShareImageFilePath() {
        // Entries without their own share image share the cover file.
        if (!TextUtils.isEmpty(mData.content_share_image)) {
            return LocalCache.IMAGE.getLocalImgPath(mData.content_share_image);
        } else {
            return LocalCache.IMAGE.getLocalImgPath(mData.cover_image);
        }
    }

    public Uri getContentUri() {
        final Uri uri = Uri.fromFile(new File(LocalCache.IMAGE.getLocalImgPath(mData.content_image)));
        return uri;
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
            if (mView == null) {
                return;
            }
            try {
                switch (msg.what) {
                    case PROCESSING:
                        ProgressBar proccessBar = (ProgressBar) mView.findViewById(R.id.layout_content_fragment_process);
                        proccessBar.setVisibility(View.VISIBLE);
                        // Max and progress are both in thousands of bytes. A 2,500,000-byte
                        // content and a 500,000-byte cover give a max of 3000; with 1,000,000 and
                        // 500,000 bytes received, progress is 1500, so the bar is half full.
                        proccessBar.setMax((int) ((mContentTotal + mCoverTotal) / 1000));
                        proccessBar.setProgress((int) ((mContentCurrent + mCoverCurrent) / 1000));
                        return;
                    case COMPLETED:
                        // The bar is hidden only when both flags are set, so the first of two
                        // callbacks to finish leaves it visible.
                        if (mData.mCoverCompleted && mContentCompleted) {
                            mData.isDownloaded = true;
                            mView.findViewById(R.id.layout_content_fragment_process).setVisibility(View.GONE);
                        }
                        break;
                    case SET_COVER:
                        break;
                    default:
                        return;
                }
                // Only SET_COVER messages carry a bitmap. Messages from sendEmptyMessage have a
                // null obj and skip this step, and after onDestroyView the null mCoverImage skips
                // it too.
                if (msg.obj != null && mCoverImage != null) {
                    mData.mCoverCompleted = true;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        mCoverImage.setBackground(new BitmapDrawable(getResources(), (Bitmap) msg.obj));
                    } else {
                        mCoverImage.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) msg.obj));
                    }
                }
            } catch (final OutOfMemoryError e) {
                e.printStackTrace();
            } catch (final Exception e2) {
                e2.printStackTrace();
            }
        }

    };

    /**
     * Resets every completion flag so both images count as not downloaded. mCoverLoading and
     * mContentLoading are kept, so downloads already running are not resumed twice when startDl
     * triggers startDownload.
     */
    public void clearCache(boolean startDl) {
        if (mData == null) {
            return;
        }
        mData.mCoverCompleted = false;
        mContentCompleted = false;
        mContentShareCompleted = false;
        mData.isDownloaded = false;
        if (startDl) {
            // Mirrors initMaskAndCover: local-resource entries are marked complete and their cover
            // is decoded, while the rest show the default background until the download finishes.
            if (!TextUtils.isEmpty(mData.use_local_res) && mData.use_local_res.equals("1")) {
                mData.isDownloaded = true;
                mData.mCoverCompleted = true;
                setCover(mData.cover_image);
            } else {
                mCoverImage.setBackgroundResource(R.drawable.content_bg);
            }
            startDownload();
        }
    }

    /**
     * 内容下载回调
     */
    private class ContentDownloadRequestCallBack extends RequestCallBack<File> {

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            // Progress values are stored and then drawn by mHandler on its own thread through
            // PROCESSING.
            mContentTotal = total;
            mContentCurrent = current;
            MSLog.e("CONTENT_PROCESSING", current + "/" + total);
            mHandler.sendEmptyMessage(PROCESSING);
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            mContentCompleted = true;
            mContentLoading = false;
            mHandler.sendEmptyMessage(COMPLETED);
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            // HTTP 416 (Range Not Satisfiable) is treated the same as success. Every other failure
            // posts FAILURE, which the handler ignores, and leaves mContentLoading set.
            if (error.getExceptionCode() == 416) {
                mContentCompleted = true;
                mContentLoading = false;
                mHandler.sendEmptyMessage(COMPLETED);
            } else {
                mHandler.sendEmptyMessage(FAILURE);
            }
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onCancelled() {
        }
    }

    /**
     * 封面下载回调
     */
    private class CoverDownloadRequestCallBack extends RequestCallBack<File> {

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            mCoverTotal = total;
            mCoverCurrent = current;
            MSLog.e("COVER_PROCESSING", current + "/" + total);
            mHandler.sendEmptyMessage(PROCESSING);
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            // The completion flag is set before COMPLETED is posted, so the handler sees it; the
            // cover file is then decoded and shown.
            mData.mCoverCompleted = true;
            mCoverLoading = false;
            mHandler.sendEmptyMessage(COMPLETED);
            //加载封面
            setCover(mData.cover_image);
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            // As for the content, a 416 status counts as a finished cover and the cached file is
            // decoded.
            if (error.getExceptionCode() == 416) {
                mData.mCoverCompleted = true;
                mCoverLoading = false;
                mHandler.sendEmptyMessage(COMPLETED);
                //加载封面
                setCover(mData.cover_image);
            } else {
                mHandler.sendEmptyMessage(FAILURE);
            }
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onCancelled() {
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        {
            // Each bitmap is recycled only if it exists and is not already recycled, so running
            // this a second time does no harm.
            BitmapDrawable bitmapDrawable = (BitmapDrawable) mCoverImage.getDrawable();
            if (bitmapDrawable != null && bitmapDrawable.getBitmap() != null && !bitmapDrawable.getBitmap().isRecycled()) {
                bitmapDrawable.getBitmap().recycle();
            }
        }
        {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) mMaskImage.getDrawable();
            if (bitmapDrawable != null && bitmapDrawable.getBitmap() != null && !bitmapDrawable.getBitmap().isRecycled()) {
                bitmapDrawable.getBitmap().recycle();
            }
        }
        mCoverImage = null;
        mMaskImage = null;

        // Both views are nulled after recycling. Later handler messages check mView, and a cover
        // bitmap is applied only while mCoverImage is set.
        System.gc();
    }

    /**
     * Entries with a share image report the share image's loaded flag. Other entries report
     * whether the cover is complete, and an entry with no data reports false.
     */
    public boolean isCoverDownloadCompleted() {
        if (mData == null) {
            return false;
        }
        if (!TextUtils.isEmpty(mData.content_share_image)) {
            if (mContentShareCompleted) {
                return true;
            }
        } else if (
                mData.mCoverCompleted) {
            return true;
        }
        return false;
    }

    public void loadShareImage() {
        // Does nothing when the entry has no share image URL.
        if (!TextUtils.isEmpty(mData.content_share_image)) {
            BitmapWorkerTask.getInstance().load(mMaskImage, mData.content_share_image, new BitmapWorkerTask.Callback() {
                @Override
                public void setImage(View view, Bitmap bitmap, String ckey) {
                    if (bitmap != null) {
                        // A bitmap that arrives for a different key than the current share image
                        // is recycled instead of marking the share image as loaded.
                        if (!TextUtils.isEmpty(mData.content_share_image) && mData.content_share_image.equalsIgnoreCase(ckey)) {
                            mContentShareCompleted = true;
                        } else {
                            bitmap.recycle();
                        }
                    }
                }

                @Override
                public boolean isContinue() {
                    // Returning true lets the load continue, and formatBitmap below hands the
                    // bitmap back unchanged.
                    return true;
                }

                @Override
                public Bitmap formatBitmap(Bitmap bitmap) {
                    return bitmap;
                }
            }, false, true);
        }
    }


}
