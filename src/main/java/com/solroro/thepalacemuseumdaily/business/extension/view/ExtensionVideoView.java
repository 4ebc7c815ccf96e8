/*
 * Shows one video item of an extension: a title, a thumbnail sized from the screen width, a
 * description, a progress wheel and an icon, reusing the image item layout with its content text
 * hidden. bindData fills the texts, loads the thumbnail and, when a resource is set, starts a
 * download whose callbacks drive the wheel. A tap on the thumbnail reaches the VideoClickCallback
 * only after that download has succeeded. onDestory stops the download, and the other lifecycle
 * hooks do nothing.
 */
package com.solroro.thepalacemuseumdaily.business.extension.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlalor.common.utils.AppInfo;
import com.evlalor.common.utils.MSLog;
import com.solroro.thepalacemuseumdaily.App;
import com.solroro.thepalacemuseumdaily.R;
import com.solroro.thepalacemuseumdaily.common.download.DownloadHolder;
import com.solroro.thepalacemuseumdaily.common.download.DownloadManager;
import com.solroro.thepalacemuseumdaily.common.interfaces.ExtensionLifecycle;
import com.solroro.thepalacemuseumdaily.common.widget.ProgressWheel;
import com.solroro.thepalacemuseumdaily.model.bean.ExtensionInfo;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 延展中的视频展示View
 *
 */
public class ExtensionVideoView extends LinearLayout implements ExtensionLifecycle {

    private TextView mTitle;
    private TextView mDescription;

    private ImageView mImageView;
    private int mImageWidth;
    private int mImageHeight;

    private ExtensionInfo mExtensionInfo;

    private ProgressWheel mProgressView;
    private ImageView mIcon;

    /**
     * Set to true only in onSuccess, and read by the thumbnail click listener to decide whether
     * playback may start.
     */
    private boolean mIsDownload = false;

    public ExtensionVideoView(Context context) {
        super(context);
        init();
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_extension_image, this);
        mTitle = (TextView) view.findViewById(R.id.view_extension_image_title);
        // The video item uses only the title, image, description, wheel and icon of the shared
        // layout.
        view.findViewById(R.id.view_extension_image_content).setVisibility(GONE);
        mImageView = (ImageView) view.findViewById(R.id.view_extension_image_iv);
        mDescription = (TextView) view.findViewById(R.id.view_extension_image_description);
        mProgressView = (ProgressWheel) view.findViewById(R.id.view_extension_image_progress);
        mIcon = (ImageView) findViewById(R.id.view_extension_image_icon);

        // The thumbnail is the screen width minus 90dp, with a height that keeps a 917:386 ratio.
        // For example, a 1080px screen at density 3 gives 1080 - 270 = 810 wide and 810 * 386 /
        // 917f = 340.9, cast to 340 high.
        mImageWidth = (int) (AppInfo.SCREEN_WIDTH - 90 * AppInfo.SCREEN_DENSITY);
        mImageHeight = (int) (mImageWidth * 386 / 917f);

        mImageView.setLayoutParams(new RelativeLayout.LayoutParams(mImageWidth, mImageHeight));
    }

    public void bindData(final ExtensionInfo extension, Typeface typeFace, final VideoClickCallback callback) {
        // A null extension leaves mExtensionInfo null, so onDestory returns early and nothing is
        // downloaded.
        if (extension == null) {
            return;
        }

        mExtensionInfo = extension;

        mTitle.setTypeface(typeFace);
        mDescription.setTypeface(typeFace);

        if (!TextUtils.isEmpty(mExtensionInfo.title)) {
            mTitle.setText("【" + mExtensionInfo.title + "】");
        } else {
            mTitle.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(mExtensionInfo.description)) {
            mDescription.setText(mExtensionInfo.description);
        } else {
            mDescription.setVisibility(GONE);
        }

        // The decode size matches the fixed view size, and the view shows white while loading and
        // after a failure.
        ImageOptions options = new ImageOptions.Builder()
                .setSize(mImageWidth, mImageHeight)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setLoadingDrawableId(android.R.color.white)
                .setFailureDrawableId(android.R.color.white)
                .setFadeIn(true)
                .build();

        x.image().bind(mImageView, extension.thumb, options);

        // The listener captures this call's extension and callback. Taps before the download
        // finishes only reach the tracking call.
        mImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsDownload) {
                    if (callback != null) {
                        // The path handed over is whatever App.getLocalImgPath returns for the
                        // resource, not the downloaded File from onSuccess.
                        callback.onVideoClick(App.getLocalImgPath(extension.resourse));
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // With no resource nothing is downloaded, so mIsDownload stays false and taps never start
        // playback.
        if (!TextUtils.isEmpty(mExtensionInfo.resourse)) {
            startDownload();
        }
    }

    private void startDownload() {
        mProgressView.setVisibility(VISIBLE);

        try {
            // A DbException from the manager is only printed, which leaves the wheel visible and
            // playback disabled.
            DownloadManager.getInstance().startDownload(mExtensionInfo.resourse, true, false, new DownloadHolder() {
                @Override
                public void onWaiting() {

                }

                @Override
                public void onStarted() {

                }

                @Override
                public void onLoading(long total, long current) {
                    MSLog.e("CONTENT_PROCESSING", "" + current + "/" + total);
                    // Maps the byte count onto the wheel's 0–360 range, so 512 of 2048 bytes gives
                    // 90. A total of 0 makes the float division infinite or NaN, which the int
                    // cast turns into Integer.MAX_VALUE or 0.
                    mProgressView.setProgress((int) (current * 360f / total));
                }

                @Override
                public void onSuccess(File result) {
                    // Enables playback on tap. Cancel leaves the flag false and the wheel visible; an
                    // error hides the wheel.
                    mIsDownload = true;
                    mProgressView.setVisibility(GONE);
                    mIcon.setImageResource(R.drawable.ico_extension_video);
                    mIcon.setVisibility(VISIBLE);
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // The flag stays false, so the thumbnail stays inert after a failed download.
                    mProgressView.setVisibility(GONE);
                }
            });
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestory() {
        // The view was never bound, so there is no resource to stop.
        if (mExtensionInfo == null) {
            return;
        }

        DownloadManager.getInstance().stopDownload(mExtensionInfo.resourse);
    }

    /**
     * Receives the local path of the downloaded video when the user taps a ready thumbnail.
     */
    public interface VideoClickCallback {
        public void onVideoClick(String path);
    }
}
