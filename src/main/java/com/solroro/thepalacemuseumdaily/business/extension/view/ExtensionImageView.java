/*
 * Shows an extension's thumbnail with an optional tip title and body and a description, while the
 * full resource downloads through DownloadManager behind a ring indicator. Until that download
 * succeeds, image taps are only tracked. Once it succeeds, taps hand the local file path to
 * ImageClickCallback. Type 6 items get a 3D icon. The download icon appears only after success and
 * only for downloadable items. onDestory stops the download, and onPause and onResume do nothing.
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
import com.solroro.thepalacemuseumdaily.common.utils.DisplayUtil;
import com.solroro.thepalacemuseumdaily.common.utils.Tools;
import com.solroro.thepalacemuseumdaily.common.widget.ProgressWheel;
import com.solroro.thepalacemuseumdaily.model.bean.ExtensionDetail;
import com.solroro.thepalacemuseumdaily.model.bean.ExtensionInfo;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ExtensionImageView extends LinearLayout implements ExtensionLifecycle {

    private ExtensionInfo mExtensionInfo;
    /**
     * The first tip of this detail supplies the title and body text when the item is at position
     * 0.
     */
    ExtensionDetail.ExtensionInfoDetail mExtensionDetail;

    private TextView mTitle;
    private TextView mDescription;
    private TextView mContent;
    private ImageView icon;
    private ImageView mDownload;
    private ImageView mImageView;
    private ProgressWheel mProgressView;
    private int mImageWidth;
    private int mImageHeight;
    /**
     * Set only by a successful download; it gates whether image taps reach the callback.
     */
    private boolean mIsDownload = false;

    public ExtensionImageView(Context context) {
        super(context);
        init();
    }

    private void init() {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.view_extension_image, this);
        mTitle = (TextView) root.findViewById(R.id.view_extension_image_title);
        mContent = (TextView) root.findViewById(R.id.view_extension_image_content);
        mImageView = (ImageView) root.findViewById(R.id.view_extension_image_iv);
        mDescription = (TextView) root.findViewById(R.id.view_extension_image_description);
        mProgressView = (ProgressWheel) root.findViewById(R.id.view_extension_image_progress);
        icon = (ImageView) root.findViewById(R.id.view_extension_image_icon);
        mDownload = (ImageView) root.findViewById(R.id.view_extension_image_icon_download);
        // Width is the screen width minus 90 dp, and height keeps a 386:917 ratio. E.g. 1080 px at
        // density 3 gives 810 × 340.
        mImageWidth = (int) (AppInfo.SCREEN_WIDTH - 90 * AppInfo.SCREEN_DENSITY);
        mImageHeight = (int) (mImageWidth * 386f / 917f);
        mImageView.setLayoutParams(new RelativeLayout.LayoutParams(mImageWidth, mImageHeight));
    }

    public void bindData(ExtensionInfo extension, ExtensionDetail.ExtensionInfoDetail mDetail, int position, Typeface typeface, ImageClickCallback callback) {
        // Only a null detail stops binding; the extension is read unchecked below.
        if (mDetail == null) return;
        mExtensionInfo = extension;
        mExtensionDetail = mDetail;

        mTitle.setTypeface(typeface);

        // Type 6 gets the 3D icon and starts with the download icon hidden.
        if (mExtensionInfo.type == 6){
            icon.setImageResource(R.drawable.ic_3d);
            mDownload.setVisibility(GONE);
        } else {
            icon.setImageResource(R.drawable.ico_extension_image);
        }

        String model = Tools.getSystemModel().trim();
        // On devices whose model matches either spelling, the body gets 10 dp top and 60 dp bottom
        // padding.
        if (model.contains("Mi10Pro")||model.contains("Mi 10 Pro")) {
            //设置上下的padding
            int top = DisplayUtil.dip2px(getContext(), 10);
            int bottom = DisplayUtil.dip2px(getContext(), 60);
            mContent.setPadding(0, top, 0, bottom);
        }

        mContent.setTypeface(typeface);
        mContent.getPaint().setAntiAlias(true);
        mDescription.setTypeface(typeface);

        // Only the item at position 0 shows the tip, so the tip appears once above the images that
        // follow it.
        if (position == 0 && mExtensionDetail.getTips().size() > 0){
            mTitle.setText("【" + mExtensionDetail.getTips().get(0).getTip_title() + "】");
        } else {
            mTitle.setVisibility(GONE);
        }

        if (position == 0 && mExtensionDetail.getTips().size() > 0) {
            mContent.setText("　　" + mExtensionDetail.getTips().get(0).getTip_content().replace("\n","\n　　"));
        } else {
            mContent.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(mExtensionInfo.description)){
            mDescription.setText(mExtensionInfo.description);
        } else {
            mDescription.setVisibility(GONE);
        }

        // The thumbnail is fitted to the computed box with centre-crop, with plain white shown
        // while loading and on failure.
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setSize(mImageWidth, mImageHeight)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setLoadingDrawableId(android.R.color.white)
                .setFailureDrawableId(android.R.color.white)
                .setFadeIn(true)
                .build();
        // The thumbnail URL loads independently of the full resource download below.
        x.image().bind(mImageView, mExtensionInfo.thumb, imageOptions);
        mImageView.setOnClickListener(v -> {
            // Before the download completes, a tap is tracked but opens nothing.
            if (!mIsDownload) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            if (callback != null) callback.onImageClick(App.getLocalImgPath(mExtensionInfo.resourse));
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // With no resource the download never runs, so taps are never forwarded.
        if (!TextUtils.isEmpty(mExtensionInfo.resourse)){
            startDownload();
        }
    }

    private void startDownload(){
        mProgressView.setVisibility(VISIBLE);
        try {
            DownloadManager.getInstance().startDownload(mExtensionInfo.resourse, true, false, new DownloadHolder() {
                @Override
                public void onWaiting() {

                }
                @Override
                public void onStarted() {
                }
                @Override
                public void onLoading(long total, long current) {
                    MSLog.e("CONTENT_PROCESSING", current + "/" + total);
                    // Same 0–360 ring mapping as the audio view, e.g. half the bytes gives 180.
                    mProgressView.setProgress((int)(current * 360.0F / total));
                }

                @Override
                public void onSuccess(File result) {
                    mIsDownload = true;
                    mProgressView.setVisibility(GONE);
                    icon.setVisibility(VISIBLE);
                    // This runs after binding, so for type 6 the download icon shows again when
                    // isDownloadable is 1.
                    if (mExtensionInfo.isDownloadable == 1)
                        mDownload.setVisibility(VISIBLE);
                    else
                        mDownload.setVisibility(GONE);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    MSLog.e("CONTENT_PROCESSING", "download failed: " + ex);
                    // mIsDownload stays false after an error, so image taps remain inert.
                    mProgressView.setVisibility(GONE);
                }
                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }
            });
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestory() {
        // Nothing was bound, so there is no download to stop.
        if (mExtensionInfo == null) return;

        DownloadManager.getInstance().stopDownload(mExtensionInfo.resourse);
    }

    public interface ImageClickCallback{
        void onImageClick(String url);
    }

    /**
     * Copies in 8 KB chunks until read returns -1 at end of stream, replacing the target's
     * contents. Both streams are closed in finally, and close errors are ignored so they cannot
     * mask a copy error.
     */
    private void copyFile(File sourceFile, File targetFile) throws IOException {
        FileInputStream inBuff = null;
        FileOutputStream outBuff = null;
        try {
            // 新建文件输入流
            inBuff = new FileInputStream(sourceFile);
            // 新建文件输出流
            outBuff = new FileOutputStream(targetFile);
            // 缓冲数组
            byte[] b = new byte[1024 * 8];
            int len;
            while ((len = inBuff.read(b)) != -1) {
                outBuff.write(b, 0, len);
            }
        } finally {
            // 关闭流
            if (inBuff != null)
                try {
                    inBuff.close();
                } catch (IOException e) {
                }
            if (outBuff != null)
                try {
                    outBuff.close();
                } catch (IOException e) {
                }
        }
    }
}
