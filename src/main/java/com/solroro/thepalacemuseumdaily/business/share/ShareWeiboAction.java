/*
 * Screen for editing a share text and posting it to Weibo with a prepared image. onCreate scales
 * the spacers, fills the editor with a default text plus a share link, picks the image file from
 * the "share_type" extra, and registers the Weibo SDK. On confirm, a stored token without a user
 * id or screen name triggers authorization, and AuthListener saves the new token and then shares;
 * otherwise it shares at once. onActivityResult passes the returned intent to either the
 * share-result or the authorization handler, and the WbShareCallback methods end the busy state
 * that shareToWeibo sets.
 */
package com.solroro.thepalacemuseumdaily.business.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlalor.common.utils.AppInfo;
import com.solroro.thepalacemuseumdaily.App;
import com.solroro.thepalacemuseumdaily.R;
import com.solroro.thepalacemuseumdaily.base.BaseUmengAction;
import com.solroro.thepalacemuseumdaily.business.extension.ImageAction;
import com.solroro.thepalacemuseumdaily.common.utils.AccessTokenKeeper;
import com.solroro.thepalacemuseumdaily.common.utils.Tools;
import com.solroro.thepalacemuseumdaily.common.utils.TypefaceUtil;
import com.solroro.thepalacemuseumdaily.common.widget.MSToast;
import com.solroro.thepalacemuseumdaily.model.bean.MainData;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.tencent.mm.sdk.platformtools.Util;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 新浪微博分享
 */
public class ShareWeiboAction extends BaseUmengAction implements View.OnClickListener, WbShareCallback {
    private MainData mMainData;
    /**
     * 0 selects the "share_default" image file, any other value selects "share_temp".
     */
    private int mShareType = 0;
    private String mShareImagePath;
    /**
     * True while a share is pending; it blocks the back button and each share callback clears it.
     */
    private boolean mIsSharing = false;

    private IWBAPI mWBAPI;
    private Oauth2AccessToken mAccessToken;

    /**
     * These flags choose the parts of the message; text and image are sent, and the web page card
     * is off.
     */
    private boolean mShareText = true;
    private boolean mShareImage = true;
    private boolean mShareUrl = false;
    private boolean mShareClientOnly = true;// 是否只使用客户端分享，如果客户端不存在，分享会失败。

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.layout_share_weibo);
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            MSToast.getInstance().show(getString(R.string.out_of_memory_error));
            finish();
            return;
        }
        // Scale from a 640-unit design width to the screen width minus 40dp; for example 1080 px
        // at density 3 gives (1080 - 120) / 640 = 1.5, so the top spacer gets 28 px and the bottom
        // 19 px.
        float ratio = (int) (AppInfo.SCREEN_WIDTH - 40 * AppInfo.SCREEN_DENSITY) * 1.0f / 640;
        // 顶部间隔可控比例
        View topView = findViewById(R.id.layout_share_weibo_top);
        RelativeLayout.LayoutParams topViewParams = (RelativeLayout.LayoutParams) topView.getLayoutParams();
        topViewParams.height = (int) (ratio * 19);
        topView.setLayoutParams(topViewParams);
        // 底部间隔可控比例
        View bottomView = findViewById(R.id.layout_share_weibo_bottom);
        RelativeLayout.LayoutParams bottomViewParams = (RelativeLayout.LayoutParams) bottomView.getLayoutParams();
        bottomViewParams.height = (int) (ratio * 13);
        bottomView.setLayoutParams(bottomViewParams);
        // 设置字体
        Typeface typeface = TypefaceUtil.TYPEFACE_FZ;
        ((TextView) findViewById(R.id.layout_share_weibo_cancle)).setTypeface(typeface);
        ((TextView) findViewById(R.id.layout_share_weibo_confirm)).setTypeface(typeface);
        // 设置按钮监听事件
        findViewById(R.id.layout_share_weibo_cancle).setOnClickListener(this);
        findViewById(R.id.layout_share_weibo_confirm).setOnClickListener(this);
        findViewById(R.id.layout_share_weibo_image_magnifier).setOnClickListener(this);
        findViewById(R.id.layout_share_black_transparent_bg).setOnClickListener(this);

        // The MainData extra is only read when a web page card is built.
        mMainData = (MainData) getIntent().getSerializableExtra("main_data");
        mShareType = getIntent().getIntExtra("share_type", 0);
        configEditText();

        if (mShareType == 0) {
            mShareImagePath = new File(App.Companion.getImageDir(), "share_default").getAbsolutePath();
        } else {
            mShareImagePath = new File(App.Companion.getImageDir(), "share_temp").getAbsolutePath();
        }
        // Shows a scaled-down preview; if it cannot be loaded, the layout's own background stays.
        Bitmap imageBitmap = Tools.getSmallBitmap(mShareImagePath);
        if (imageBitmap != null) {
            // setBackground exists from API 16; older versions use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                findViewById(R.id.layout_share_weibo_image_iv).setBackground(new BitmapDrawable(getResources(), imageBitmap));
            } else {
                findViewById(R.id.layout_share_weibo_image_iv).setBackgroundDrawable(new BitmapDrawable(getResources(), imageBitmap));
            }
        }

        initSdk();
    }

    /**
     * Builds the authorization info, creates the SDK instance and registers it; authorize,
     * shareMessage and the result handling all need mWBAPI, so this must run first.
     */
    private void initSdk() {
        String appKey = "YOUR_WEIBO_APP_KEY";
        String redirectUrl = "http://sns.whalecloud.com/sina2/callback";
        String scope = "email,"
                + "direct_messages_read,"
                + "direct_messages_write,"
                + "friendships_groups_read,"
                + "friendships_groups_write,"
                + "statuses_to_me_read,"
                + "follow_app_official_microblog,"
                + "invitation_write";
        AuthInfo mAuthInfo = new AuthInfo(this, appKey, redirectUrl, scope);
        // 创建微博 SDK 接口实例
        mWBAPI = WBAPIFactory.createWBAPI(this);
        mWBAPI.registerApp(this, mAuthInfo);
        // 调试时可以打开
        mWBAPI.setLoggerEnable(true);
    }

    private void configEditText() {
        final TextView count = (TextView) findViewById(R.id.layout_share_weibo_count);
        final EditText weiboEdit = (EditText) findViewById(R.id.layout_share_weibo_edit);
        // Keeps the counter equal to the text length; the setText below fires it once, so the
        // counter starts filled.
        weiboEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = 0;
                if (s != null) {
                    length = s.length();
                }
                count.setText(length + "");
            }
        });
        // Prefills the text with the share link for the current shareId; App.contentShareData must
        // already be set.
        weiboEdit.setText(getString(R.string.share_content) + "https://applinks.palace.example/share3.php?shareId=" + App.contentShareData.shareId);
        // Places the cursor after the prefilled text.
        weiboEdit.setSelection(weiboEdit.length());
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a share is pending.
        if (mIsSharing) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
        // Every close fades out, including the one in onComplete.
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_share_weibo_cancle:
                App.playSound(App.mBackSound);
                finish();
                break;
            case R.id.layout_share_weibo_confirm:
                App.playSound(App.mClickSound);
                // Reads the saved token; if its user id or screen name is empty, authorization
                // runs first and the share happens in AuthListener.onComplete.
                mAccessToken = AccessTokenKeeper.readAccessToken(this);
                if (mAccessToken.getUid().isEmpty() || mAccessToken.getScreenName().isEmpty()) {
                    mWBAPI.authorize(this, new AuthListener());
                } else {
                    String content = ((EditText) findViewById(R.id.layout_share_weibo_edit)).getText().toString().trim();
                    shareToWeibo(this, content, mShareType);
                }
                break;
            case R.id.layout_share_weibo_image_magnifier: {
                Intent intent = new Intent(this, ImageAction.class);
                // Uses the same file choice as onCreate.
                Uri uri = Uri.fromFile(mShareType == 0 ? new File(App.Companion.getImageDir(), "share_default") : new File(App.Companion.getImageDir(), "share_temp"));
                intent.putExtra("uri", uri);
                intent.putExtra("isDownloadable", 0);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, 0);
            }
            break;
        }

        // Sends an analytics click event for every handled click.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Returns silently without a complete token; otherwise it shows the busy overlay and spinner,
     * then builds and sends the message.
     */
    public void shareToWeibo(final Context context, String text, int type) {
        if (mAccessToken == null || mAccessToken.getUid().isEmpty() || mAccessToken.getScreenName().isEmpty()) {
            return;
        }
        mIsSharing = true;
        findViewById(R.id.layout_share_black_transparent_bg).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_progress_circle).setVisibility(View.VISIBLE);

        Bitmap imageBitmap;
        if (type == 0) {
            // Decodes the full file; BitmapFactory returns null if the file is missing or cannot
            // be decoded.
            imageBitmap = BitmapFactory.decodeFile(mShareImagePath);
        } else {
            imageBitmap = BitmapFactory.decodeFile(mShareImagePath);
        }

        // A null or empty text is sent as an empty string.
        if (TextUtils.isEmpty(text)) {
            text = "";
        }

        String fullText = text;

        // 初始化消息实体类
        WeiboMultiMessage shareMessage = new WeiboMultiMessage();

        // 设置文本
        if (mShareText) {
            TextObject textObject = new TextObject();
            textObject.text = fullText;
            shareMessage.textObject = textObject;
        }
        if (mShareImage) {
            // 设置图片
            ImageObject imageObject = new ImageObject();
            imageObject.setImageData(imageBitmap);
            shareMessage.imageObject = imageObject;
        }

        if (mShareUrl) {
            WebpageObject webpageObject = new WebpageObject();
            webpageObject.identify = UUID.randomUUID().toString();
            webpageObject.title = mMainData.content_name;
            webpageObject.description = mMainData.sub_title;
            webpageObject.thumbData = Util.bmpToByteArray(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher), true);
            webpageObject.actionUrl = "https://applinks.palace.example/share3.php?shareId=" + App.contentShareData.shareId;
            webpageObject.defaultText = "分享网页";
            shareMessage.mediaObject = webpageObject;
        }

        // The SDK's result returns through onActivityResult, which calls doResultIntent and so one
        // of onComplete, onError or onCancel.
        mWBAPI.shareMessage(this, shareMessage, mShareClientOnly);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The SDK is not set up when onCreate stopped early.
        if (mWBAPI == null) {
            return;
        }
        // A complete token means authorization already happened, so the result belongs to the
        // share; otherwise it is an authorization result.
        if (!mAccessToken.getUid().isEmpty() && !mAccessToken.getScreenName().isEmpty()) {
            // 该步骤必须有，否则分享完毕返回原应用时不会回调 onError 或 onComplete
            mWBAPI.doResultIntent(data, this);
        } else {
            mWBAPI.authorizeCallback(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onComplete() {
        mIsSharing = false;

        findViewById(R.id.layout_share_black_transparent_bg).setVisibility(View.GONE);
        findViewById(R.id.layout_progress_circle).setVisibility(View.GONE);

        // The screen closes before the toast; the toast goes through the app-wide MSToast
        // instance.
        finish();
        MSToast.getInstance().show(getString(R.string.share_success));

        Map<String, String> map = new HashMap<>();
        map.put("Platform", "SinaWeibo");
    }

    @Override
    public void onError(UiError uiError) {
        mIsSharing = false;
        findViewById(R.id.layout_share_black_transparent_bg).setVisibility(View.GONE);
        findViewById(R.id.layout_progress_circle).setVisibility(View.GONE);

        // Appends the SDK's error message to the localized failure text.
        MSToast.getInstance().show(getString(R.string.share_error) + uiError.errorMessage);
    }

    @Override
    public void onCancel() {
        mIsSharing = false;
        findViewById(R.id.layout_share_black_transparent_bg).setVisibility(View.GONE);
        findViewById(R.id.layout_progress_circle).setVisibility(View.GONE);

        MSToast.getInstance().show("分享取消");
    }

    /**
     * Handles the authorization result and continues straight into the share on success.
     */
    class AuthListener implements WbAuthListener {
        @Override
        public void onComplete(Oauth2AccessToken token) {
            mAccessToken = token;
            // An incomplete token is kept in the field but not saved, and no share or message
            // follows.
            if (mAccessToken.getUid().isEmpty() || mAccessToken.getScreenName().isEmpty()) {
                return;
            }
            // Saves the token so the next confirm goes straight to sharing.
            AccessTokenKeeper.writeAccessToken(ShareWeiboAction.this, token);
            Toast.makeText(ShareWeiboAction.this,
                    "微博授权成功", Toast.LENGTH_SHORT).show();
            String content = ((EditText) findViewById(R.id.layout_share_weibo_edit)).getText().toString().trim();
            shareToWeibo(ShareWeiboAction.this, content, mShareType);
        }

        @Override
        public void onError(UiError error) {
            String text = "微博授权出错";
            if (!TextUtils.isEmpty(error.errorMessage)) {
                // Adds the SDK's error text when there is one.
                text = "微博授权出错\nObtained the code: " + error.errorMessage;
            }
            Toast.makeText(ShareWeiboAction.this,
                    text, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel() {
            Toast.makeText(ShareWeiboAction.this,
                    "微博授权取消", Toast.LENGTH_SHORT).show();
        }
    }
}
