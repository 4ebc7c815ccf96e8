/*
 * Builds a full-screen overlay that stacks an extension's items in a vertical container and fades
 * itself away when closed. bindData creates one child view per ExtensionInfo according to its type
 * code. It wires the tap handlers to open ImageAction, ExtensionVideoAction or WebShow, and keeps
 * the image, audio and video children in a list so that onResume, onPause and onDestroy can be
 * forwarded to them. The view registers on EventBus at construction and again on rebinding, and
 * unregisters in onDestroy. While registered, it blurs the bitmap from sticky blur events into the
 * background image.
 */
package com.solroro.thepalacemuseumdaily.business.extension.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evlalor.common.manager.ActivityManager;
import com.evlalor.common.utils.AppInfo;
import com.solroro.thepalacemuseumdaily.App;
import com.solroro.thepalacemuseumdaily.R;
import com.solroro.thepalacemuseumdaily.business.extension.ExtensionVideoAction;
import com.solroro.thepalacemuseumdaily.business.extension.ImageAction;
import com.solroro.thepalacemuseumdaily.business.home.WebShow;
import com.solroro.thepalacemuseumdaily.common.interfaces.ExtensionLifecycle;
import com.solroro.thepalacemuseumdaily.common.utils.TypefaceUtil;
import com.solroro.thepalacemuseumdaily.from20221129.CommonHelpKt;
import com.solroro.thepalacemuseumdaily.model.bean.ExtensionDetail;
import com.solroro.thepalacemuseumdaily.model.bean.ExtensionInfo;
import com.solroro.thepalacemuseumdaily.model.bean.ToEvent;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.io.File;
import java.util.ArrayList;

import jp.wasabeef.blurry.Blurry;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 延展的总布局
 *
 */
public class ExtensionView extends RelativeLayout {

    private LinearLayout mExtensionContainer;//由 ExtensionTextView ,ExtensionImageView ,ExtensionAudioView, ExtensionVideoView构成

    private CloseCallback mCloseCallback;
    private ImageView imageView;

    private ExtensionDetail mExtensionDetail;
    private ArrayList<ExtensionInfo> mExtensionData;
    /**
     * Holds only the children that implement ExtensionLifecycle: image, web image, audio and video
     * items. Text and spacer views are not added.
     */
    private ArrayList<ExtensionLifecycle> mExtensionLifecycleList;

    private ImageView mIvBlur;

    public  boolean isNotchCreate = false;
    /**
     * Kept for the Blurry call and for starting WebShow from a web image tap.
     */
    public Context context;

    public ExtensionView(Context context) {
        this(context, null);
    }

    public ExtensionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        initView(context);
    }

    private void initView(Context context) {

        // Because the subscriber is sticky, registering here delivers the last posted sticky
        // ToEvent at once, so the blur can be applied before any data is bound.
        EventBus.getDefault().register(this);

        LayoutInflater.from(context).inflate(R.layout.layout_extension, this);
        mExtensionContainer = (LinearLayout) findViewById(R.id.layout_extension_container);
        mIvBlur = (ImageView) findViewById(R.id.mIvBlur);
        imageView = (ImageView) findViewById(R.id.iv_close_extension);
        // The close button plays the back sound and then runs the same teardown and fade as
        // finish.
        imageView.setOnClickListener(v -> {
            App.playSound(App.mBackSound);
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }
    /**
     * Passing true moves the close button below the status bar by the status bar height plus 15dp.
     * Passing false leaves any earlier margin in place, and a null argument fails when it is
     * unboxed.
     */
    public void setNotchCreate(Boolean c){
        isNotchCreate = c;
        if(isNotchCreate){
            RelativeLayout.LayoutParams relativeParams =(RelativeLayout.LayoutParams) imageView.getLayoutParams();
            relativeParams.topMargin = App.Companion.getStatusBarHeight()+CommonHelpKt.dip2px(15f);
            imageView.setLayoutParams(relativeParams);
        }
    }

    public void finish() {
        // Runs the teardown first, so child downloads stop and the EventBus registration ends
        // before the fade starts.
        onDestroy();
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f).setDuration(400);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // After the 400ms fade the view is only hidden, not removed from its parent, and
                // its alpha stays at 0.
                setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();


        // The callback fires right after the fade starts, not when it ends.
        if (mCloseCallback != null) {
            mCloseCallback.onClose();
        }
    }

    public void setCloseCallback(CloseCallback closeCallback) {
        mCloseCallback = closeCallback;
    }

    public void bindData(final Activity activity, ArrayList<ExtensionInfo> data, final ExtensionDetail detail) {

        // An empty detail only fades the view to transparent. Its visibility, its existing
        // children and the lifecycle list are left as they were.
        if (detail == null || detail.isEmpty()) {
            ObjectAnimator.ofFloat(this, "alpha", 1f, 0f).setDuration(400).start();

            return;
        }

        // finish unregisters through onDestroy, so a view rebound after closing needs to register
        // again to receive blur events.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        mExtensionData = data;
        mExtensionDetail = detail;

        mExtensionContainer.removeAllViews();

        if (mExtensionLifecycleList == null) {
            mExtensionLifecycleList = new ArrayList<ExtensionLifecycle>();
        } else {
            mExtensionLifecycleList.clear();
        }

        // The first detail entry is shared by every item built below.
        ExtensionDetail.ExtensionInfoDetail infoDetail = null;

        if (mExtensionDetail.size() > 0) {
            infoDetail = mExtensionDetail.get(0);
        }

        Typeface typeFace = TypefaceUtil.TYPEFACE_FZ;

        if (mExtensionData != null && mExtensionData.size() > 0) {

            for (int i = 0; i < mExtensionData.size(); i++) {
                final ExtensionInfo info = mExtensionData.get(i);

                // Type codes are 1 text, 2 image, 3 audio, 4 video, 5 spacer and 6 web-link image.
                // Any other code adds nothing.
                switch (info.type) {
                    case 2: {// 图片

                        ExtensionImageView extension = new ExtensionImageView(getContext());
                        // The tapped image's path is passed to ImageAction as a file Uri, together
                        // with the item's orientation and download flags.
                        extension.bindData(info, infoDetail, i, typeFace, path -> {
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("uri", Uri.fromFile(new File(path)));
                            bundle.putInt("is_horizontal_view",info.is_horizontal_view);
                            bundle.putInt("isDownloadable",info.isDownloadable);
                            ActivityManager.start(activity, ImageAction.class, bundle);
                        });
                        mExtensionContainer.addView(extension);
                        mExtensionLifecycleList.add(extension);
                    }
                    break;
                    case 1: {// 文字
                        ExtensionTextView extension = new ExtensionTextView(getContext());
                        // Text items are not added to the lifecycle list, so they receive no
                        // resume, pause or destroy calls.
                        extension.bindData(info, infoDetail, typeFace);
                        mExtensionContainer.addView(extension);
                    }
                    break;
                    case 3: {// 音频
                        ExtensionAudioView extension = new ExtensionAudioView(getContext());
                        extension.bindData(info, typeFace);
                        mExtensionContainer.addView(extension);

                        mExtensionLifecycleList.add(extension);
                    }
                    break;
                    case 4: {// 视频
                        ExtensionVideoView extension = new ExtensionVideoView(getContext());
                        // The local video path reaches ExtensionVideoAction as the "path" string
                        // extra.
                        extension.bindData(info, typeFace, path -> {
                            Bundle bundle = new Bundle();
                            bundle.putString("path", path);

                            ActivityManager.start(activity, ExtensionVideoAction.class, bundle);
                        });

                        mExtensionContainer.addView(extension);

                        mExtensionLifecycleList.add(extension);
                    }
                    break;
                    case 5: {// 分隔空白
                        View view = new View(getContext());
                        // A fixed 30dp gap, for example 90px at density 3.
                        view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (30 * AppInfo.SCREEN_DENSITY)));

                        mExtensionContainer.addView(view);
                    }
                    break;
                    case 6: {// 点击打开网页的图片
                        ExtensionImageView extension = new ExtensionImageView(getContext());
                        // The path argument is ignored. The item's resource string is opened as a
                        // URL in WebShow, started from the view's context rather than the activity
                        // passed in.
                        extension.bindData(info, infoDetail, i, typeFace, path -> {
                            String adress = info.resourse;
                            Intent intent = new Intent();
                            intent.setClass(context, WebShow.class);
                            intent.putExtra("url", adress);
                            context.startActivity(intent);
                        });
                        mExtensionContainer.addView(extension);
                        mExtensionLifecycleList.add(extension);

                    }
                    break;
                }
            }
        } else {
            // With no items, a single text view is bound with a null info and the shared detail
            // entry.
            ExtensionTextView extension = new ExtensionTextView(getContext());
            extension.bindData(null, infoDetail, typeFace);
            mExtensionContainer.addView(extension);
        }

    }

    public void onResume() {
        // Children receive each call in the order bindData added them.
        if (mExtensionLifecycleList != null && !mExtensionLifecycleList.isEmpty()) {
            for (ExtensionLifecycle extension : mExtensionLifecycleList) {
                extension.onResume();
            }
        }
    }

    public void onPause() {
        if (mExtensionLifecycleList != null && !mExtensionLifecycleList.isEmpty()) {
            for (ExtensionLifecycle extension : mExtensionLifecycleList) {
                extension.onPause();
            }
        }
    }

    public void onDestroy() {
        // The registration check lets onDestroy run both from finish and from the host without
        // unregistering twice.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (mExtensionLifecycleList != null && !mExtensionLifecycleList.isEmpty()) {
            for (ExtensionLifecycle extension : mExtensionLifecycleList) {
                extension.onDestory();
            }
        }
    }

    //模糊背景
    @Subscribe(sticky = true)
    public void onEvent(ToEvent event) {
        // Events with other tags are ignored, and the object of a blur event is cast to a Bitmap.
        // The bitmap is downsampled by 8, blurred with radius 10 and tinted with a 0x66 (about
        // 40%) black overlay before being set on the background image.
        if (event.tag.equals(ToEvent.BLUREVENT)) {//模糊展示
            Bitmap obj = (Bitmap) event.object;
            Blurry.with(context)
                    .radius(10)
                    .sampling(8)
                    .color(Color.argb(0x66, 0x00, 0x00, 0x00))
                    .from(obj)
                    .into(mIvBlur);
        }

    }

    /**
     * Notified from finish each time the overlay starts closing.
     */
    public interface CloseCallback {
        void onClose();
    }
}
