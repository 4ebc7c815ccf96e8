/*
 * Builds a share card for one day's artwork and sends it to QQ, Weibo, WeChat or the photo album.
 * onCreate reads a MainData and extras from the intent. initView then fills in the card text,
 * downloads the content image into a zoomable preview and starts the server call whose result,
 * App.contentShareData, supplies the share id used in every link. Every platform button first
 * renders ivShare to a PNG named share_temp on a worker thread, then share() checks that result
 * and the share data before choosing a platform path. The flags mFinished, mSavingShareImageBitmap
 * and mIsSharing stop late callbacks, repeated saves and closing mid-share.
 */
package com.solroro.thepalacemuseumdaily.business.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.evlalor.common.manager.ActivityManager;
import com.evlalor.common.utils.AppInfo;
import com.evlalor.common.widget.BottomPopupMenu;
import com.solroro.thepalacemuseumdaily.App;
import com.solroro.thepalacemuseumdaily.Constant;
import com.solroro.thepalacemuseumdaily.R;
import com.solroro.thepalacemuseumdaily.base.BaseUmengAction;
import com.solroro.thepalacemuseumdaily.business.edit.EditAction;
import com.solroro.thepalacemuseumdaily.business.home.ToastView;
import com.solroro.thepalacemuseumdaily.common.api.Api;
import com.solroro.thepalacemuseumdaily.common.constant.GlobalKt;
import com.solroro.thepalacemuseumdaily.common.download.DownloadHolder;
import com.solroro.thepalacemuseumdaily.common.download.DownloadManager;
import com.solroro.thepalacemuseumdaily.common.interfaces.OnResultCallback;
import com.solroro.thepalacemuseumdaily.common.utils.AccessTokenKeeper;
import com.solroro.thepalacemuseumdaily.common.utils.DateUtil;
import com.solroro.thepalacemuseumdaily.common.utils.SolarTerms;
import com.solroro.thepalacemuseumdaily.common.utils.ThemeController;
import com.solroro.thepalacemuseumdaily.common.utils.ThreadScheduler;
import com.solroro.thepalacemuseumdaily.common.utils.Tools;
import com.solroro.thepalacemuseumdaily.common.utils.TypefaceUtil;
import com.solroro.thepalacemuseumdaily.common.widget.MSToast;
import com.solroro.thepalacemuseumdaily.from20221129.CommonHelpKt;
import com.solroro.thepalacemuseumdaily.model.bean.EditData;
import com.solroro.thepalacemuseumdaily.model.bean.MainData;
import com.solroro.thepalacemuseumdaily.model.response.Contentshare;
import com.nineoldandroids.animation.ObjectAnimator;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.telnotec.utils.cmhlibrary.CommonHeplerKt;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;

/**
 * Handles every button through onClick, and receives Weibo share results through the
 * WbShareCallback methods onComplete, onError and onCancel further down.
 */
public class ShareAction extends BaseUmengAction implements View.OnClickListener, WbShareCallback {
    ImageView ivLoading;
    ImageView ivShare;
    private NestedScrollView mScrollView;
    /**
     * 31dp in pixels, for example 62px at density 2. It is both the scroll offset where the
     * shadows begin to fade and the distance over which they fade.
     */
    private float FIRST_CHILD_TOP = 31 * AppInfo.SCREEN_DENSITY;

    /**
     * Platform codes passed from onClick to share() to choose which branch runs.
     */
    private final int SHARE_QQ = 201, SHARE_WEIBO = 202, SHARE_WEIXIN = 203;

    private View mProgress;
    private View mBlackBg;
    private View mBlackFrontBg;
    private ImageView mNoteBtn;
    private ImageView mShareBtn;
    private ImageView mShareQQ;
    private ImageView mShareWeixin;
    private ImageView mShareWeibo;
    private BottomPopupMenu mSharePopup;

    private View mImageContainer;
    private SubsamplingScaleImageView mImagePreview;
    private ImageView mExpressionIv;
    private ImageView mYearIv;
    private ImageView mSolarTermsIv;
    private TextView mMonthTv;
    private TextView mDayTv;
    private TextView mDateTv;
    private TextView mWeekTv;
    private TextView mTitleTv;
    private TextView mSubTitleTv;
    private TextView mTextTv;
    private ImageView mTopShadow;
    private ImageView mBottomShadow;
    private ImageView mShareSave;

    /**
     * Kept in a field so the anonymous client callbacks in saveImageToAlbum can call scanFile and
     * disconnect on the same connection.
     */
    MediaScannerConnection msc;

    private MainData mMainData;
    private int mExhibitionId;
    private IWXAPI wxApi;
    private Tencent mTencent;
    private Oauth2AccessToken mAccessToken;
    private IWBAPI mWBAPI;
    /**
     * Static, so it keeps the last WeChat scene chosen in the popup ("WeChatSession" or
     * "WeChatTimeline") after this activity is gone.
     */
    public static String mShareCategory;
    private boolean mUseWhiteIcon = false;

    /**
     * Set in finish(). computeBottomShadow and showImage check it so that delayed posts and
     * download callbacks do no view work once the screen is closing.
     */
    private boolean mFinished = false;
    /**
     * Guards saveImageToFile against starting a second write while one is still running. It is
     * cleared only on the UI thread after the write ends.
     */
    private boolean mSavingShareImageBitmap = false;
    /**
     * Result of the most recent saveImageToFile run. share() reads it instead of the callback
     * argument.
     */
    private boolean mCreateShareImageSucced = false;



    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        // Inflating the layout can fail with OutOfMemoryError. The catch shows the out-of-memory
        // toast and closes the activity before any field is used.
        try {
            setContentView(R.layout.layout_share);
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            MSToast.getInstance().show(getString(R.string.out_of_memory_error));
            finish();
            return;
        }
        // Chooses the white ("special") note icon variants in updateTextAndExpression.
        mUseWhiteIcon = getIntent().getBooleanExtra("use_white_share_icon", false);
        this.mMainData = (MainData) getIntent().getSerializableExtra("main_data");
        this.mExhibitionId = getIntent().getIntExtra("exhibition_id", 0);
        // Overwrites the field default of "". Only a value that is non-empty and not the literal
        // text "null" is treated as a real image URL below.
        shareUrl = getIntent().getStringExtra("shareUrl");
        // Checked before initView, which reads mMainData fields. The activity closes here
        // when the intent carried no main_data.
        if (this.mMainData == null) {
            finish();
            return;
        }
        initView();
        // ivShare is the image that createShareImageBitmap renders, so this choice decides what
        // actually gets shared: the remote image, or the bundled share_app drawable.
        if(!shareUrl.isEmpty()&&!shareUrl.equals("null")){
            CommonHelpKt.loadImageInto(shareUrl,ivShare);
        }else{
            ivShare.setImageResource(R.drawable.share_app);
        }
        // Posts ThemeChangedEvent(1000, false) when the cover has an effect zip. finish() posts
        // the same event with true under the same test, so the two calls bracket this screen.
        if(mMainData.getCover_effect_zip()!=null&&!mMainData.getCover_effect_zip().isEmpty()){
            EventBus.getDefault().post(new ThemeController.ThemeChangedEvent(1000, false));
        }
        // The WeChat API object is created and registered once here. share() later uses it to
        // check that WeChat is installed, and wxShare uses it to send.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        // The QQ instance is created only when QQ is installed, so mTencent stays null otherwise.
        // The lambda returns null because the Kotlin callback expects a Unit result.
        CommonHelpKt.checkAppInstall("com.tencent.mobileqq", installed -> {
            if (installed) {
                Tencent.setIsPermissionGranted(true);
                mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext(), "com.solroro.thepalacemuseumdaily");
            }
            return null;
        });
        // Must finish before any share can succeed, because share() rejects every platform while
        // App.contentShareData is still null.
        onAddChangPin();
        initWBSDK();


    }

    private void onAddChangPin() {
        RequestParams params = Api.ADD_CHANG.buildParams();
        params.addBodyParameter("contentId",mMainData.id);
        Api.ADD_CHANG.send(params, Contentshare.class, contentshare -> {
            // On a null response or code 1, a toast shows the response's string form and
            // App.contentShareData is left as it was.
            if (contentshare == null || contentshare.code == 1) {
                MSToast.getInstance().show("" + contentshare);
                return;
            }
            App.contentShareData = contentshare.data;
            return;
        });
    }
/*
    业务方法
    ---------------------------------------------------------------------------------------------------------------------------------
*/

    private void initView() {
        mProgress = findViewById(R.id.layout_share_circle);
        ivLoading = findViewById(R.id.iv_loading);
        // The loading spinner starts animating here. prepareShare makes it visible, and showImage
        // or handleException hides it.
        GlobalKt.loadingAnim(ivLoading);
        mBlackBg = findViewById(R.id.layout_share_black_transparent_bg);
        mBlackFrontBg = findViewById(R.id.layout_share_black_transparent_front_bg);
        mScrollView = findViewById(R.id.layout_share_scroll);
        mImageContainer = findViewById(R.id.layout_share_image_container);
        mShareBtn =  findViewById(R.id.layout_share_btn_share);
        mNoteBtn =  findViewById(R.id.layout_share_notes);
        mShareQQ =  findViewById(R.id.layout_share_qq);
        mShareWeibo =  findViewById(R.id.layout_share_weibo);
        mShareWeixin =  findViewById(R.id.layout_share_weixin);
        mShareSave =  findViewById(R.id.layout_share_save);

        mExpressionIv =  findViewById(R.id.layout_share_image_expression);
        mYearIv =  findViewById(R.id.layout_share_image_year);
        mSolarTermsIv =  findViewById(R.id.layout_share_image_solar_terms);
        mTitleTv =  findViewById(R.id.layout_share_image_title_tv);
        mSubTitleTv =  findViewById(R.id.layout_share_image_subtitle_tv);
        mMonthTv =  findViewById(R.id.layout_share_image_month);
        mDayTv =  findViewById(R.id.layout_share_image_day);
        mDateTv =  findViewById(R.id.layout_share_image_date);
        mWeekTv =  findViewById(R.id.layout_share_image_week);
        mTextTv =  findViewById(R.id.layout_share_image_text);
        flImgContainer = findViewId(R.id.fl_empty_area);
        ivShare = findViewId(R.id.iv_share);
        // Tapping the empty area around the card, or the back-home icon, closes the screen through
        // onBackPressed, so the sharing and popup checks still apply.
        flImgContainer.setOnClickListener(v -> {
            onBackPressed();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        findViewId(R.id.iv_back_home).setOnClickListener(v -> {
            onBackPressed();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        mTitleTv.setTypeface(TypefaceUtil.TYPEFACE_HYXinRenWenSongW);
        mSubTitleTv.setTypeface(TypefaceUtil.TYPEFACE_HYXinRenWenSongW);
        mMonthTv.setTypeface(TypefaceUtil.TYPEFACE_SourceHanSansCN_ExtraLight);
        mDayTv.setTypeface(TypefaceUtil.TYPEFACE_SourceHanSansCN_Regular);
        mDateTv.setTypeface(TypefaceUtil.TYPEFACE_SourceHanSansCN_Normal);
        mWeekTv.setTypeface(TypefaceUtil.TYPEFACE_SourceHanSansCN_Normal);

        // Most controls share onClick, where the view id picks the action.
        mShareBtn.setOnClickListener(this);
        mNoteBtn.setOnClickListener(this);
        mShareQQ.setOnClickListener(this);
        mShareWeibo.setOnClickListener(this);
        mShareWeixin.setOnClickListener(this);
        mShareSave.setOnClickListener(this);
        mImageContainer.setOnClickListener(this);
        mBlackBg.setOnClickListener(this);
        // Order matters: initShareLayout assigns mImagePreview inside initImagePreview, and
        // showImage uses that field once the download started by prepareShare completes.
        initTopAndBottomShadow();
        initShareLayout();
        prepareShare();

        // The card fills the screen width minus 70dp and keeps a 1071:1926 aspect ratio. For
        // example, a 1080px screen at density 3 gives a width of 870 and a height of 870*1926/1071
        // = 1564.
        int wid = CommonHeplerKt.screenWidth() - CommonHeplerKt.dip2px(70);
            int width = wid;
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) flImgContainer.getLayoutParams();
            layoutParams.height = (int) (width*1926f/1071);
            layoutParams.width = width;
            flImgContainer.setLayoutParams(layoutParams);
    }

    private void initTopAndBottomShadow() {
        mTopShadow =  findViewById(R.id.layout_share_top_shadow);
        mBottomShadow = findViewById(R.id.layout_share_bottom_shadow);
        mScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            // Top shadow alpha is 0 up to FIRST_CHILD_TOP, rises linearly over the next
            // FIRST_CHILD_TOP pixels, and is 1 after that. With 62px, scrollY 93 gives (93-62)/62
            // = 0.5.
            if (scrollY <= FIRST_CHILD_TOP) {
                mTopShadow.setAlpha(0f);
            } else if (scrollY > FIRST_CHILD_TOP && scrollY < 2 * FIRST_CHILD_TOP) {
                mTopShadow.setAlpha((scrollY - FIRST_CHILD_TOP) / FIRST_CHILD_TOP);
            } else {
                mTopShadow.setAlpha(1f);
            }
            // The bottom shadow depends on the scroll position as well, so it is recalculated on
            // every scroll event.
            computeBottomShadow();
        });
    }

    private void initShareLayout() {
        int yearImageResId = 0;
        Calendar c1 = Calendar.getInstance();
        // content_date is turned into a timestamp by DateUtil so that the year can be read from a
        // Calendar.
        c1.setTimeInMillis(DateUtil.getTimestamp(mMainData.content_date));
        // Only the years 2015 to 2023 have a year image. Any other year leaves the id at 0, so the
        // check below leaves the ImageView unchanged.
        switch (c1.get(Calendar.YEAR)) {
            case 2015:
                yearImageResId = R.drawable.share_image_year_2015;
                break;
            case 2016:
                yearImageResId = R.drawable.share_image_year_2016;
                break;
            case 2017:
                yearImageResId = R.drawable.share_image_year_2017;
                break;
            case 2018:
                yearImageResId = R.drawable.share_image_year_2018;
                break;
            case 2019:
                yearImageResId = R.drawable.share_image_year_2019;
                break;
            case 2020:
                yearImageResId = R.drawable.share_image_year_2020;
                break;
            case 2021:
                yearImageResId = R.drawable.share_image_year_2021;
                break;
            case 2022:
                yearImageResId = R.drawable.share_image_year_2022;
                break;
            case 2023:
                yearImageResId = R.drawable.share_image_year_2023;
                break;
        }
        if (yearImageResId != 0) {
            mYearIv.setImageResource(yearImageResId);
        }
        if (!TextUtils.isEmpty(mMainData.solar_term)) {
            // With no solar term, a transparent color clears any image the view already had.
            mSolarTermsIv.setImageResource(SolarTerms.getSolaTermsResByName(mMainData.solar_term));
        } else {
            mSolarTermsIv.setImageResource(android.R.color.transparent);
        }

        // Uses the share-specific name when there is one, and otherwise the content name.
        if (!TextUtils.isEmpty(mMainData.content_share_name)) {
            mTitleTv.setText(mMainData.content_share_name);
        } else {
            mTitleTv.setText(mMainData.content_name);
        }
        mSubTitleTv.setText(mMainData.content_year);
        if (mMainData.sub_title != null) {
            // sub_title holds two parts separated by "・": the date text and the weekday. For
            // "a・b", mDateTv shows "a" and mWeekTv shows "b". A missing part becomes an empty
            // string.
            String[] array = mMainData.sub_title.split("・");
            mDateTv.setText(array.length > 0 ? array[0] : "");
            mWeekTv.setText(array.length > 1 ? array[1] : "");
        }
        if (mMainData.content_date != null) {
            // content_date is split on "-". For "2019-03-08", the month view shows "03" and the
            // day view shows "08", exactly as written, with leading zeros kept.
            String[] array = mMainData.content_date.split("-");
            mMonthTv.setText(array.length > 1 ? array[1] : "");
            mDayTv.setText(array.length > 2 ? array[2] : "");
        }
        updateTextAndExpression();
        initImagePreview();
    }

    private void initImagePreview() {
        mImagePreview = findViewById(R.id.layout_share_image_preview);
        mImagePreview.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
        mImagePreview.setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
            @Override
            public void onReady() {

            }

            @Override
            public void onImageLoaded() {
                // A bounds-only decode reads the cover file's pixel size without allocating a
                // bitmap. MainData turns the view size and image size into the starting scale, and
                // the view animates to that scale and to the stored centre over 200 ms.
                float[] xy = mMainData.getinitCenterXY();
                // Caps zooming at 1.2 times.
                mImagePreview.setMaxScale(1.2f);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(mMainData.getCoverImageFilePath(), options);
                mImagePreview.animateScaleAndCenter(mMainData.getInitScale(mImagePreview.getWidth(), mImagePreview.getHeight(), options.outWidth, options.outHeight), new PointF(xy[0], xy[1])).withDuration(200).start();
            }

            @Override
            public void onPreviewLoadError(Exception e) {

            }

            @Override
            public void onImageLoadError(Exception e) {

            }

            @Override
            public void onTileLoadError(Exception e) {

            }

            @Override
            public void onPreviewReleased() {

            }
        });
    }

    private void updateTextAndExpression() {
        // Looks up the user's note and expression for this date, keyed by content_date. A null map
        // is treated the same as having no entry.
        EditData textData = App.mEditDataMap == null ? null : App.mEditDataMap.get(mMainData.content_date);
        if (textData != null) {
            int expressionResId = 0;
            // Expression codes 1 to 8 map to their pressed drawables. Any other code leaves the id
            // at 0, which hides the icon.
            switch (textData.expression) {
                case 1:
                    expressionResId = R.drawable.expression_xi_press;
                    break;
                case 2:
                    expressionResId = R.drawable.expression_wuyu_press;
                    break;
                case 3:
                    expressionResId = R.drawable.expression_ai_press;
                    break;
                case 4:
                    expressionResId = R.drawable.expression_nu_press;
                    break;
                case 5:
                    expressionResId = R.drawable.expression_long_xi_press;
                    break;
                case 6:
                    expressionResId = R.drawable.expression_long_jingdaile_press;
                    break;
                case 7:
                    expressionResId = R.drawable.expression_long_ai_press;
                    break;
                case 8:
                    expressionResId = R.drawable.expression_long_nu_press;
                    break;
            }
            if (expressionResId != 0) {
                mExpressionIv.setVisibility(View.VISIBLE);
                mExpressionIv.setImageResource(expressionResId);
            } else {
                mExpressionIv.setVisibility(View.GONE);
            }

            // An empty note hides the text and shows the not-done note icon. A non-empty note
            // shows the text and the done icon. mUseWhiteIcon chooses the white variant in both
            // cases.
            if (TextUtils.isEmpty(textData.content)) {
                mTextTv.setVisibility(View.GONE);
                mNoteBtn.setImageResource(mUseWhiteIcon ? R.drawable.ico_notes_special : R.drawable.ico_notes_normal);
            } else {
                mTextTv.setVisibility(View.VISIBLE);
                mTextTv.setText(textData.content);
                mNoteBtn.setImageResource(mUseWhiteIcon ? R.drawable.ico_notes_special_done : R.drawable.ico_notes_normal_done);
            }
        } else {
            mTextTv.setVisibility(View.GONE);
            mExpressionIv.setVisibility(View.GONE);
            mNoteBtn.setImageResource(mUseWhiteIcon ? R.drawable.ico_notes_special : R.drawable.ico_notes_normal);
        }

        // The bottom shadow is measured 100 ms later, after the changed text may have altered the
        // container height.
        mScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                computeBottomShadow();
            }
        }, 100);
    }

    private void computeBottomShadow() {
        // Delayed posts from updateTextAndExpression and showImage can run after finish(). This
        // early return keeps them from touching the views.
        if (mFinished) {
            return;
        }
        // Content height still below the screen: container height minus scroll minus screen
        // height. For example, 3000 - 500 - 2400 = 100. With FIRST_CHILD_TOP 62, (100-62)/62 gives
        // an alpha of about 0.61.
        int ScrollY = mImageContainer.getHeight() - mScrollView.getScrollY() - AppInfo.SCREEN_HEIGHT;
        if ((ScrollY - FIRST_CHILD_TOP) <= 0) {
            mBottomShadow.setAlpha(0f);
        } else if ((ScrollY - FIRST_CHILD_TOP) < FIRST_CHILD_TOP && (ScrollY - FIRST_CHILD_TOP) > 0) {
            mBottomShadow.setAlpha((ScrollY - FIRST_CHILD_TOP) / FIRST_CHILD_TOP);
        } else {
            mBottomShadow.setAlpha(1f);
        }
    }

    private void prepareShare() {
        ivLoading.setVisibility(View.VISIBLE);
        DownloadManager downloadManager = DownloadManager.getInstance();
        try {
            // Downloads content_image. Success shows it in the preview. An error or cancellation
            // goes to handleException, which shows a toast and closes the screen. The progress
            // callbacks do nothing.
            downloadManager.startDownload(mMainData.content_image, true, false, new DownloadHolder() {
                @Override
                public void onSuccess(File file) {
                    showImage(file);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    handleException(ex.getMessage());
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    handleException(cex.getMessage());
                }

                @Override
                public void onStarted() {

                }

                @Override
                public void onWaiting() {

                }

                @Override
                public void onLoading(long total, long current) {

                }
            });
        } catch (DbException e) {
            e.printStackTrace();
            handleException(e.getMessage());
        }
    }

    private void showImage(final File file) {
        // If the screen is already closing, the loaded file is not shown and the fixed memory
        // message is passed to handleException instead.
        if (!mFinished) {
            ivLoading.setVisibility(View.GONE);
            mImagePreview.setImage(ImageSource.uri(file.getAbsolutePath()));
            // The preview may change the container height once the image is set, so the bottom
            // shadow is recalculated 400 ms later.
            this.mScrollView.postDelayed(() -> {
                computeBottomShadow();
            }, 400);
        } else {
            handleException("内存溢出");
        }
    }

/*
    事件
    ---------------------------------------------------------------------------------------------------------------------------------
*/

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The share button, both dark backgrounds and the card container all close the screen.
            case R.id.layout_share_btn_share:
            case R.id.layout_share_black_transparent_bg:
            case R.id.layout_share_black_transparent_front_bg:
            case R.id.layout_share_image_container:
                onBackPressed();
                break;
            case R.id.layout_share_notes:
                App.Companion.playSound(App.mClickSound);
                gotoEditPage();
                break;
            case R.id.layout_share_qq:
                App.Companion.playSound(App.mClickSound);
                // Each platform first writes the card to share_temp, and then runs share(). The
                // success argument is ignored because share() reads mCreateShareImageSucced
                // itself.
                saveImageToFile(success -> share(SHARE_QQ));
                break;
            case R.id.layout_share_save:
                App.Companion.playSound(App.mClickSound);
                saveImageToAlbum();
                break;
            case R.id.layout_share_weibo:
                App.Companion.playSound(App.mClickSound);
                saveImageToFile(success -> share(SHARE_WEIBO));
                break;
            case R.id.layout_share_weixin:
                App.Companion.playSound(App.mClickSound);
                saveImageToFile(success -> share(SHARE_WEIXIN));
                break;
        }
        // Runs for every click, including ids that no case matches.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void gotoEditPage() {
        // Opens the editor for this date with request code EDIT_CONTENT and fades in the dark
        // front layer. onActivityResult fades it back out.
        Bundle b = new Bundle();
        b.putString("date", mMainData.content_date);
        ActivityManager.start(this, EditAction.class, b, Constant.EDIT_CONTENT);
        overridePendingTransition(R.anim.slide_in_from_bottom, 0);
        ObjectAnimator.ofFloat(mBlackFrontBg, "alpha", 0f, 1f).setDuration(300).start();
        MobclickAgent.onEvent(this, "OpenEditor");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the note and expression each time the screen returns, so changes made in the
        // editor show on the card.
        updateTextAndExpression();
    }


    private FrameLayout flImgContainer;


    public Bitmap createShareImageBitmap() {
        // The shared image is simply ivShare rendered to a bitmap. Both save paths call this on a
        // worker thread.
        return GlobalKt.toBitmap(ivShare);
    }


    private void saveImageToAlbum() {
        // The spinner is shown on the UI thread before the work moves to a worker thread. Every
        // exit path hides it again on the UI thread.
        ivLoading.setVisibility(View.VISIBLE);
        ThreadScheduler.get().runOnWorkThread(() -> {
            Bitmap bitmap = createShareImageBitmap();
            // When no bitmap is produced, the failure toast is shown on the UI thread and nothing
            // is inserted.
            if (bitmap == null) {
                runOnUiThread(() -> {
                    ivLoading.setVisibility(View.GONE);
                    MSToast.getInstance().show("图片保存失败");
                });
                return;
            }
            // The returned path can be null when the insert fails. In that case the save is
            // reported as failed and nothing is scanned.
            String imgPath =  MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "", mMainData.content_date);
            if (imgPath == null) {
                runOnUiThread(() -> {
                    ivLoading.setVisibility(View.GONE);
                    MSToast.getInstance().show("图片保存失败");
                });
                return;
            }
            // Once connected, the client asks the scanner to index the inserted path. When
            // scanning completes, it disconnects, hides the spinner, shows the success toast and
            // logs a Share event with Platform "CameraRoll". All UI work there goes through
            // runOnUiThread.
            msc = new MediaScannerConnection(this, new MediaScannerConnection.MediaScannerConnectionClient() {

                @Override
                public void onMediaScannerConnected() {
                    msc.scanFile(imgPath, "image/jpeg");

                }

                @Override
                public void onScanCompleted(String path, Uri uri) {
                    msc.disconnect();
                    runOnUiThread(() -> {
                        ivShare.destroyDrawingCache();
                        ivLoading.setVisibility(View.GONE);
                        new ToastView(ShareAction.this).addSelf2View().setContent("图片保存成功");
                        HashMap<String,String> paramsToOneumeng = new HashMap<>();
                        paramsToOneumeng.put("Platform", "CameraRoll");
                        MobclickAgent.onEvent(ShareAction.this,"Share",paramsToOneumeng);
                    });
                }
            });
            msc.connect();


        });
    }

    private void saveImageToFile(final OnResultCallback<Boolean> callback) {
        // A tap made while a write is still running is dropped, and its callback never fires.
        if (mSavingShareImageBitmap) {
            return;
        }
        mSavingShareImageBitmap = true;
        // Reset before each run, so a failure here cannot be hidden by a success left over from an
        // earlier run.
        mCreateShareImageSucced = false;
        ivLoading.setVisibility(View.VISIBLE);
        ThreadScheduler.get().runOnWorkThread(() -> {
            BufferedOutputStream out = null;
            try {
                Bitmap newBitmap = createShareImageBitmap();
                // A fixed file name in the app image directory. shareToWeibo reads the same file
                // back when sign is not 0.
                File shareTempFile = new File(App.Companion.getImageDir(), "share_temp");
                if (shareTempFile.exists()) {
                    shareTempFile.delete();
                }
                out = new BufferedOutputStream(new FileOutputStream(shareTempFile));
                // PNG keeps the rendered card lossless.
                newBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                mCreateShareImageSucced = true;
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The guard is released and the callback runs on the UI thread, so share() always
            // starts on the main thread.
            runOnUiThread(() -> {
                mSavingShareImageBitmap = false;
                ivLoading.setVisibility(View.GONE);
                if (callback != null) {
                    callback.onResult(mCreateShareImageSucced);
                }
            });
        });
    }

    private void share(final int code) {
        // Refuses to share when the last write of share_temp failed.
        if (!mCreateShareImageSucced) {
            MSToast.getInstance().show(getString(R.string.download_error));
            return;
        }
        // Every link needs App.contentShareData.shareId from the server call started in onCreate.
        if (App.contentShareData == null) {
            MSToast.getInstance().show("数据错误，请返回重试");
            return;
        }
        if (code==SHARE_WEIBO){
            // Weibo goes through startAction only when its client is installed. Otherwise a toast
            // asks the user to install it.
            CommonHelpKt.checkAppInstall("com.sina.weibo", installed -> {
                if (installed) {
                    startAction();
                } else {
                    MSToast.getInstance().show("请安装微博客户端后再试");
                }
                return null;
            });
        }else if (code==SHARE_QQ){
            // The QQ share uses thumb_image as its image and links to a page carrying shareId,
            // with req_type 1 and a fixed title and summary.
            CommonHelpKt.checkAppInstall("com.tencent.mobileqq", installed -> {
                if (installed) {
                    Bundle params = new Bundle();
                    params.putString("imageUrl", mMainData.thumb_image);
                    params.putString("appName",getString(R.string.app_name));
                    params.putInt("req_type", 1);
                    params.putString("targetUrl", "https://applinks.example/share3.php?shareId=" + App.contentShareData.shareId);
                    params.putString("title", "每日甄选院藏珍品");
                    params.putString("summary", "邀你在方寸之间赏故宫收藏之细致华美。");
                    doShareToQQ(params);
                }else {
                    MSToast.getInstance().show("请安装QQ客户端后再试");
                }
                return null;
            });
        }else if (code==SHARE_WEIXIN){
            // The WeChat popup is built the first time it is needed and reused after that.
            // onBackPressed dismisses it before closing the screen.
            if (!wxApi.isWXAppInstalled()) {
                MSToast.getInstance().show("请安装微信客户端后再试");
                return;
            }
            if (mSharePopup == null) {
                initWeixinPopup();
            }
            mSharePopup.showMenu();
        }
    }

    private void startAction() {
        // 读取上次已保存好的AccessToken等信息，
        // 第一次启动本应用，AccessToken不可用
        mAccessToken = AccessTokenKeeper.readAccessToken(ShareAction.this);
        // A stored token with an empty uid or screen name counts as unauthorized. Authorization
        // goes through AuthListener, which starts the share after it succeeds.
        if (mAccessToken.getUid().isEmpty() || mAccessToken.getScreenName().isEmpty()) {
            mWBAPI.authorize(ShareAction.this, new AuthListener());
        } else {
            shareToWeibo(ShareAction.this, getString(R.string.share_content) + "https://applinks.example/share3.php?shareId=" + App.contentShareData.shareId, 1);
        }
    }


    /**
     * Does nothing without a usable token, so it is only reached through startAction or
     * AuthListener after a check has passed.
     */
    public void shareToWeibo(Context context, String content, int sign) {
        if (mAccessToken == null || mAccessToken.getUid().isEmpty() || mAccessToken.getScreenName().isEmpty()) {
            return;
        }
        // Blocks onBackPressed until one of the WbShareCallback methods clears it.
        mIsSharing = true;
        Bitmap bitmap = null;
        String coverPath = "";
        // sign 0 reads share_default, and any other value reads share_temp, the file written by
        // saveImageToFile. Both callers here pass 1.
        if (sign == 0) {
            coverPath = new File(App.Companion.getImageDir(), "share_default").getAbsolutePath();
        } else {
            coverPath = new File(App.Companion.getImageDir(), "share_temp").getAbsolutePath();
        }
        if (sign == 0) {
            bitmap = BitmapFactory.decodeFile(coverPath);
        } else {
            bitmap = BitmapFactory.decodeFile(coverPath);
        }
        // A null or empty content becomes "", so the text object is never null.
        String sText = TextUtils.isEmpty(content) ? "" : content;
        WeiboMultiMessage message = new WeiboMultiMessage();
        TextObject textObject = new TextObject();
        textObject.text = sText;
        message.textObject = textObject;
        ImageObject imageObject = new ImageObject();
        imageObject.setImageData(bitmap);
        message.imageObject = imageObject;

        // The result comes back through onActivityResult, which hands the intent to doResultIntent
        // and then to this class's onComplete, onError or onCancel.
        mWBAPI.shareMessage(this, message, true);
    }

    /**
     * Registers the Weibo API with the app key, redirect URL and scope. mWBAPI has to exist before
     * startAction calls authorize or shareMessage.
     */
    private void initWBSDK() {
        String APP_KEY = "YOUR_WEIBO_APP_KEY";
        String REDIRECT_URL = "http://sns.whalecloud.com/sina2/callback";
        String SCOPE = "email,direct_messages_read,direct_messages_write,"
                + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                + "follow_app_official_microblog," + "invitation_write";
        AuthInfo authInfo = new AuthInfo(ShareAction.this, APP_KEY, REDIRECT_URL, SCOPE);
        mWBAPI = WBAPIFactory.createWBAPI(this);
        mWBAPI.registerApp(this, authInfo);
        mWBAPI.setLoggerEnable(true);
    }

    private void initWeixinPopup() {
        // Item id 1 shares to a WeChat chat and id 2 to the timeline. Any other id only plays the
        // back sound.
        mSharePopup = new BottomPopupMenu(this);
        mSharePopup.addItem(1, "分享到微信好友");
        mSharePopup.addItem(2, "分享到微信朋友圈");
        mSharePopup.setOnMenuClickListener((view, id) -> {
            switch (id) {
                case 1:
                    mShareCategory = "WeChatSession";
                    App.Companion.playSound(App.mClickSound);
                    wxShare(0);
                    break;
                case 2:
                    mShareCategory = "WeChatTimeline";
                    App.Companion.playSound(App.mClickSound);
                    wxShare(1);
                    break;
                default:
                    App.Companion.playSound(App.mBackSound);
                    break;
            }
        });
    }

    private void wxShare(final int flag) {
        // The thumbnail is loaded as a Bitmap through Glide, and the request is built only after
        // it arrives.
        Glide.with(this).load(mMainData.thumb_image).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource,
                                        GlideAnimation<? super Bitmap> glideAnimation) {
                Bitmap bmp = resource;
                // Scaled to 100x100 only when both sides are over 100, without keeping the aspect
                // ratio. A 300x200 image becomes 100x100, but 300x80 is kept as it is.
                if (bmp.getHeight() > 100 && bmp.getWidth() > 100) {
                    bmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
                }

                if (bmp != null) {
                    WXWebpageObject webpage = new WXWebpageObject();
                    // The WeChat link also carries mExhibitionId, which defaults to 0 when the
                    // intent has no exhibition_id.
                    webpage.webpageUrl = "https://applinks.example/share3.php?shareId=" + App.contentShareData.shareId + "&exhibitionId=" + mExhibitionId;
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = "每日甄选院藏珍品";
                    msg.description = "邀你在方寸之间赏故宫收藏之细致华美。";

                    msg.thumbData = Tools.bitmapBytes(bmp, true);

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // The current time in milliseconds gives each request its own transaction
                    // string.
                    req.transaction = String.valueOf(System.currentTimeMillis());
                    req.message = msg;
                    // flag 0 sends to a chat session, and any other value sends to the timeline.
                    req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                    wxApi.sendReq(req);
                } else {
                    MSToast.getInstance().show(getString(R.string.share_error) + "未检测到缩略图");
                }
            }

        });
    }

    private void doShareToQQ(Bundle params) {
        // A completed QQ share logs a Share event with Platform "QQ". An error shows its code,
        // message and detail. Cancel and warning are ignored.
        mTencent.shareToQQ(this, params, new IUiListener() {
            @Override
            public void onComplete(Object response) {
                HashMap<String,String> paramsToOneumeng = new HashMap<>();
                paramsToOneumeng.put("Platform", "QQ");
                MobclickAgent.onEvent(ShareAction.this,"Share",paramsToOneumeng);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(UiError e) {
                MSToast.getInstance().show("onError code:" + e.errorCode + ", msg:"
                        + e.errorMessage + ", detail:" + e.errorDetail);
            }

            @Override
            public void onWarning(int arg0) {
            }
        });

    }

/*
    系统
    ---------------------------------------------------------------------------------------------------------------------------------
*/

    private boolean mIsSharing = false;

    @Override
    public void onBackPressed() {
        // While a Weibo share is running, back does nothing. Otherwise an open WeChat popup is
        // dismissed first, and only then does the screen close.
        if (mIsSharing) {
            return;
        }
        if (mSharePopup != null && mSharePopup.isShowing()) {
            mSharePopup.dismiss();
            return;
        }
        App.Companion.playSound(App.mBackSound);
        finish();
    }

    @Override
    public void finish() {
        // Mirrors the event posted in onCreate, with true this time. The null check is needed
        // because onCreate can call finish() before mMainData is set.
        if(mMainData!=null&&mMainData.getCover_effect_zip()!=null&&!mMainData.getCover_effect_zip().isEmpty()){
            EventBus.getDefault().post(new ThemeController.ThemeChangedEvent(1000, true));
        }
        // Set before super.finish() so that posts still pending see it and skip their view work.
        mFinished = true;
        super.finish();
        // Turns off the exit animation.
        overridePendingTransition(0, 0);
    }

    /**
     * Hides the spinner, shows the message, and closes through onBackPressed, so an active Weibo
     * share or an open popup stops the close.
     */
    private void handleException(String errorMsg) {
        ivLoading.setVisibility(View.GONE);
        MSToast.getInstance().show(errorMsg);
        onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Runs for every result, undoing the front-layer fade started by gotoEditPage.
        ObjectAnimator.ofFloat(mBlackFrontBg, "alpha", 1f, 0f).setDuration(300).start();
        // 徽博SSO回调注册
        if (mWBAPI != null && mAccessToken != null) {
            if (mAccessToken.getUid().isEmpty() || mAccessToken.getScreenName().isEmpty()) {
                mWBAPI.authorizeCallback(ShareAction.this, requestCode, resultCode, data);
            } else {
                mWBAPI.doResultIntent(data, ShareAction.this);
            }
        }
    }

    private String shareUrl = "";
    @Override
    public void onComplete() {
        mIsSharing = false;
        MSToast.getInstance().show(getString(R.string.share_success));
        HashMap<String,String> paramsToOneumeng = new HashMap<>();
        paramsToOneumeng.put("Platform", "SinaWeibo");
    }

    @Override
    public void onError(com.sina.weibo.sdk.common.UiError arg0) {
        // The share failed. The back-press block is lifted and the SDK's message is appended to
        // the error text.
        mIsSharing = false;
        MSToast.getInstance().show(getString(R.string.share_error) + arg0.errorMessage);
    }

    @Override
    public void onCancel() {
        // The user cancelled the share. The back-press block is lifted.
        mIsSharing = false;
        MSToast.getInstance().show("分享取消");
    }

    /**
     * Receives the Weibo authorization result started by startAction.
     */
    class AuthListener implements WbAuthListener {

        @Override
        public void onComplete(Oauth2AccessToken token) {
            // The token is stored even when incomplete. An incomplete token ends the flow
            // silently, and onActivityResult keeps routing results to authorizeCallback.
            mAccessToken = token;
            if (mAccessToken.getUid().isEmpty() || mAccessToken.getScreenName().isEmpty()) {
                return;
            } else {
                // Saved with AccessTokenKeeper so that the next startAction skips authorization,
                // then the share that triggered the login continues at once.
                AccessTokenKeeper.writeAccessToken(ShareAction.this, token);
                MSToast.getInstance().show("微博授权成功");
                shareToWeibo(ShareAction.this, getString(R.string.share_content) + "https://applinks.example/share3.php?shareId=" + App.contentShareData.shareId, 1);
            }
        }

        @Override
        public void onError(com.sina.weibo.sdk.common.UiError error) {
            String message = "微博授权出错";
            // The SDK's error text is added on a new line only when it is present.
            if (!TextUtils.isEmpty(error.errorMessage)) {
                message = "微博授权出错\n" + "Obtained the code: " + error.errorMessage;
            }
            MSToast.getInstance().show(message);
        }

        @Override
        public void onCancel() {
            MSToast.getInstance().show("微博授权取消");
        }
    }
}
