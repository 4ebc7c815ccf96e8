/*
 * Shows a login screen that offers account and password sign-in, registration, and QQ or Weibo
 * authorization, and each path ends in a request to the app's user endpoint. Each network path
 * calls onSyncStart to show a dimmed overlay with a spinner, and the failure, cancel and error
 * callbacks hide it again with onSyncStop. The third-party paths first get an id and a display
 * name from the SDK, reusing a stored Weibo token or a valid QQ session when there is one, then
 * hand them to thirdPartLogin. On success the returned user goes into App.user and the cache, the
 * spinner turns into a completed mark, and after one second the screen closes and UserAction
 * opens. SDK results come back through onActivityResult, which forwards them to the Tencent and
 * Weibo handlers.
 */
package com.solroro.thepalacemuseumdaily.business.login;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evlalor.common.manager.ActivityManager;
import com.solroro.thepalacemuseumdaily.App;
import com.solroro.thepalacemuseumdaily.R;
import com.solroro.thepalacemuseumdaily.base.BaseUmengAction;
import com.solroro.thepalacemuseumdaily.common.api.Api;
import com.solroro.thepalacemuseumdaily.common.utils.AccessTokenKeeper;
import com.solroro.thepalacemuseumdaily.common.utils.Tools;
import com.solroro.thepalacemuseumdaily.common.utils.TypefaceUtil;
import com.solroro.thepalacemuseumdaily.common.widget.MSToast;
import com.solroro.thepalacemuseumdaily.model.response.UserResponse;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.DefaultUiListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

public class LoginAction extends BaseUmengAction implements View.OnClickListener {

    /**
     * Weibo token, either read from AccessTokenKeeper or received in AuthListener; its uid and
     * screen name are what the server receives for a Weibo login.
     */
    private Oauth2AccessToken mAccessToken;
    /**
     * QQ profile request object, rebuilt by updateUserInfo on every profile fetch.
     */
    private UserInfo mInfo;
    /**
     * True from onSyncStart until onSyncStop; while it is set, onBackPressed returns early, so the
     * screen cannot be closed in the middle of a request.
     */
    private boolean mIsLoading = false;
    private IWBAPI mWBAPI;
    /**
     * Created in onCreate; holds the QQ token and openid set by initOpenidAndToken and decides
     * whether a QQ session can be reused.
     */
    private Tencent mTencent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All setup sits inside this try, so a failure while inflating or wiring the layout,
        // including OutOfMemoryError, shows a toast and closes the screen instead of crashing.
        try {
            setContentView(R.layout.layout_login);


            // The same typeface is applied to both input fields and to three text labels.
            Typeface tf = TypefaceUtil.TYPEFACE_FZ;
            ((EditText) findViewById(R.id.layout_login_account)).setTypeface(tf);
            ((EditText) findViewById(R.id.layout_login_pwd)).setTypeface(tf);
            ((TextView) findViewById(R.id.layout_login_register)).setTypeface(tf);
            ((TextView) findViewById(R.id.layout_login_login)).setTypeface(tf);
            ((TextView) findViewById(R.id.layout_login_co_login)).setTypeface(tf);

            findViewById(R.id.layout_login_close).setOnClickListener(this);
            findViewById(R.id.layout_login_login).setOnClickListener(this);
            findViewById(R.id.layout_login_register).setOnClickListener(this);
            findViewById(R.id.layout_login_qq).setOnClickListener(this);
            findViewById(R.id.layout_login_weibo).setOnClickListener(this);
            // The overlay gets a click listener but has no case in onClick, so a tap on it ends in
            // the default branch; because the listener makes the overlay clickable, taps on it do
            // not reach the buttons underneath while loading.
            findViewById(R.id.layout_black_transparent_bg).setOnClickListener(this);
            findViewById(R.id.layout_login_protocol_str).setOnClickListener(this);

            Tencent.setIsPermissionGranted(true);
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext(), "com.solroro.thepalacemuseumdaily");

            // Weibo is registered here, after the Tencent instance exists, so both SDKs are ready
            // before any button can start a login.
            initSdk();

        } catch (Exception | OutOfMemoryError e) {

            e.printStackTrace();
            MSToast.getInstance().show(getString(R.string.out_of_memory_error));
            finish();
        }

    }

    /**
     * Registers the app with the Weibo SDK using an AuthInfo made of an app key, a redirect URL
     * and the requested scopes; mWBAPI must be set here before onWeiboLogin can use it.
     */
    private void initSdk() {
        AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://sns.whalecloud.com/sina2/callback",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        mWBAPI = WBAPIFactory.createWBAPI(this);
        mWBAPI.registerApp(this, authInfo);
        mWBAPI.setLoggerEnable(true);
    }

    @Override
    public void onClick(View v) {

        // Close, login, register, QQ and Weibo play a sound before acting; the protocol link opens
        // without one.
        switch (v.getId()) {
            case R.id.layout_login_close:
                App.playSound(App.mBackSound);
                finish();
                // Called right after finish so the screen slides down instead of using the default
                // exit transition.
                overridePendingTransition(0, R.anim.slide_out_to_bottom);
                break;
            case R.id.layout_login_login:
                App.playSound(App.mClickSound);
                onLogin();
                break;
            case R.id.layout_login_register:
                App.playSound(App.mClickSound);
                onRegister();
                break;
            case R.id.layout_login_qq:
                App.playSound(App.mClickSound);
                onQQLogin();
                break;
            case R.id.layout_login_weibo:
                App.playSound(App.mClickSound);
                onWeiboLogin();
                break;
            case R.id.layout_login_protocol_str:
                openUserProtocol();
                break;
            default:
                break;
        }
        // Every click is reported to the Sensors Data tracker after it is handled, including ids
        // that match no case.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * 打开用户协议页面
     */
    private void openUserProtocol() {
        ActivityManager.start(this, UserProtocolAction.class);
    }

    /**
     * If the cached Weibo token has both a uid and a screen name, authorization is skipped and the
     * server login starts at once; otherwise SDK authorization starts and its result arrives in
     * AuthListener.
     */
    private void onWeiboLogin() {

        onSyncStart();
        mAccessToken = AccessTokenKeeper.readAccessToken(this);
        // Both fields must be non-empty for the cached token to be reused.
        if (mAccessToken.getUid().isEmpty() || mAccessToken.getScreenName().isEmpty()) {
            mWBAPI.authorize(this, new AuthListener());
        } else {
            thirdPartLogin(mAccessToken.getUid(), mAccessToken.getScreenName(), 2, "");
        }

    }

    /**
     * Receives the Weibo authorization result; only a token with both a uid and a screen name is
     * saved and used, and any other outcome hides the overlay.
     */
    class AuthListener implements WbAuthListener {
        @Override
        public void onComplete(Oauth2AccessToken token) {

            mAccessToken = token;

            if (!mAccessToken.getUid().isEmpty() &&
                    !mAccessToken.getScreenName().isEmpty()) {
                // 保存 Token

                AccessTokenKeeper.writeAccessToken(LoginAction.this, mAccessToken);
                // The token is written before the server call, so later Weibo logins skip
                // authorization even if this request fails; login_type 2 marks Weibo and the
                // avatar is left empty.
                thirdPartLogin(mAccessToken.getUid(), mAccessToken.getScreenName(), 2, "");
            } else {
                onSyncStop();
                MSToast.getInstance().show("授权失败");
            }
        }

        @Override
        public void onError(com.sina.weibo.sdk.common.UiError error) {

            // For example, an errorMessage of "x" gives the base text plus "\nObtained the code:
            // x", while an empty or null message leaves only the base text.
            String message = "授权失败";
            String errorMessage = error.errorMessage;
            if (!TextUtils.isEmpty(errorMessage)) {
                message = message + "\nObtained the code: " + errorMessage;
            }

            onSyncStop();
            MSToast.getInstance().show(message);
        }

        @Override
        public void onCancel() {
            onSyncStop();
        }
    }


    /**
     * 用来接收从QQ登录或者分享等页面回调回来用的数据.
     */
    IUiListener loginListener = new DefaultUiListener() {
        @Override
        public void onCancel() {

            onSyncStop();
        }

        // Handles the QQ login result: it rejects a null or empty JSON object, then stores the
        // token and openid and fetches the profile, which continues into thirdPartLogin.
        @Override
        public void onComplete(final Object response) {
            if (null == response) {
                MSToast.getInstance().show("登录失败");
                onSyncStop();
                return;
            }
            // The response is read as the login JSON carrying access_token, expires_in and openid.
            JSONObject jsonResponse = (JSONObject) response;
            if (null != jsonResponse && jsonResponse.length() == 0) {
                MSToast.getInstance().show("返回为空,登录失败");
                onSyncStop();
                return;
            }

            initOpenidAndToken((JSONObject) response);

            updateUserInfo();

        }

        @Override
        public void onError(UiError arg0) {

            onSyncStop();
        }
    };


    /**
     * Copies the token, expiry and openid into mTencent only when all three are present and
     * non-empty; a missing key throws JSONException, which is caught and leaves mTencent
     * untouched, so in the login flow updateUserInfo then finds no valid session and shows
     * get_info_failed.
     */
    public void initOpenidAndToken(JSONObject jsonObject) {
        try {
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(openId);
            }
        } catch (Exception e) {

        }
    }


    /**
     * Needs a valid Tencent session; it requests the QQ profile and sends the openid, the nickname
     * and the figureurl_qq_2 avatar to thirdPartLogin with login_type 3.
     */
    private void updateUserInfo() {

        if (mTencent != null && mTencent.isSessionValid()) {
            mInfo = new UserInfo(this, mTencent.getQQToken());
            mInfo.getUserInfo(new DefaultUiListener() {

                @Override
                public void onError(UiError e) {
                    onSyncStop();
                    MSToast.getInstance().show(getString(R.string.get_info_failed));
                }

                @Override
                public void onComplete(final Object response) {

                    JSONObject json = (JSONObject) response;

                    try {

                        // A missing nickname or figureurl_qq_2 key throws JSONException and ends
                        // with the login_failed toast.
                        thirdPartLogin(mTencent.getOpenId(), json.getString("nickname"), 3, json.getString("figureurl_qq_2"));

                    } catch (JSONException e) {

                        e.printStackTrace();
                        MSToast.getInstance().show(getString(R.string.login_failed));
                        onSyncStop();
                    }
                }

                @Override
                public void onCancel() {
                    onSyncStop();
                }

            });
        } else {
            onSyncStop();
            MSToast.getInstance().show(getString(R.string.get_info_failed));
        }
    }

    //登录的处理
    private void onQQLogin() {
        // A still-valid QQ session skips the QQ login screen; otherwise the result reaches
        // loginListener, directly or through onActivityResult.
        onSyncStart();
        if (!mTencent.isSessionValid()) {
            mTencent.login(LoginAction.this, "get_simple_userinfo", loginListener);
        } else {
            updateUserInfo();
        }
    }


    //三方登录的网络
    private void thirdPartLogin(final String auth_id, final String name, final int login_type, final String avatar) {
        // Builds a third_party_login request in which login_type 2 means Weibo and 3 means QQ, the
        // email is blank and the gender is "0".
        RequestParams params = Api.APP_USER.buildParams();
        params.addBodyParameter("m", "third_party_login");
        params.addBodyParameter("auth_id", auth_id);
        params.addBodyParameter("name", name);
        params.addBodyParameter("login_type", String.valueOf(login_type));
        params.addBodyParameter("avatar", avatar);
        params.addBodyParameter("email", "");
        params.addBodyParameter("gender", "0");

        Api.APP_USER.send(params, UserResponse.class, new Api.ResultCallback<UserResponse>() {
            @Override
            public void onResult(UserResponse result) {

                // Success here depends only on the presence of data; the success field is not
                // read.
                if (result == null || result.data == null) {
                    MSToast.getInstance().show(getString(R.string.login_failed));
                    onSyncStop();
                } else {
                    App.user = result.data;

                    // The Umeng sign-in provider label follows login_type: 2 gives "Sina" and 3
                    // gives "QQ".
                    if (login_type == 2) {

                        String displayName = App.user.display_name;
                        MobclickAgent.onProfileSignIn("Sina", App.user.display_name);
                    } else if (login_type == 3) {

                        String displayName = App.user.display_name;
                        MobclickAgent.onProfileSignIn("QQ", App.user.display_name);
                    }
                    // Cached under "user_cache", the same key the password and register paths use.
                    Tools.saveCache(App.user, "user_cache");
                    // Swaps the spinner for the completed mark while the overlay stays up;
                    // mIsLoading stays true, so back is ignored during the one-second delay.
                    findViewById(R.id.layout_progress_circle_progressbar).setVisibility(View.GONE);
                    findViewById(R.id.layout_progress_circle_completed).setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_progress_circle_completed).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // onSyncStop clears the loading flag before the screen finishes, and
                            // UserAction then slides in from the bottom.
                            onSyncStop();
                            finish();
                            ActivityManager.start(LoginAction.this, UserAction.class);
                            overridePendingTransition(R.anim.slide_in_from_bottom, 0);
                        }
                    }, 1000l);
                }
            }
        });
    }


    //注册的处理
    private void onRegister() {

        // Inputs are trimmed, so a value made only of spaces counts as empty and no overlay or
        // request is started.
        String account = ((EditText) findViewById(R.id.layout_login_account)).getText().toString().trim();
        String pwd = ((EditText) findViewById(R.id.layout_login_pwd)).getText().toString().trim();

        if (TextUtils.isEmpty(account)) {
            MSToast.getInstance().show(getString(R.string.empty_name));
            return;
        }

        if (TextUtils.isEmpty(pwd)) {
            MSToast.getInstance().show(getString(R.string.empty_pwd));
            return;
        }

        // The overlay starts only after validation passes, so the validation toasts never need
        // onSyncStop.
        onSyncStart();


        RequestParams params = Api.APP_USER.buildParams();
        // Sends a register request with the name and password; as in thirdPartLogin, success
        // depends only on non-null data.
        params.addBodyParameter("m", "register");
        params.addBodyParameter("name", account);
        params.addBodyParameter("password", pwd);
        Api.APP_USER.send(params, UserResponse.class, new Api.ResultCallback<UserResponse>() {
            @Override
            public void onResult(UserResponse result) {

                if (result == null || result.data == null) {
                    MSToast.getInstance().show(getString(R.string.register_failed));
                    onSyncStop();
                } else {
                    App.user = result.data;
                    // "Sys" labels account-based sign-ins in Umeng and is shared with onLogin.
                    MobclickAgent.onProfileSignIn("Sys", App.user.display_name);
                    Tools.saveCache(App.user, "user_cache");
                    findViewById(R.id.layout_progress_circle_progressbar).setVisibility(View.GONE);
                    findViewById(R.id.layout_progress_circle_completed).setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_progress_circle_completed).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onSyncStop();
                            finish();
                            ActivityManager.start(LoginAction.this, UserAction.class);
                            overridePendingTransition(R.anim.slide_in_from_bottom, 0);
                        }
                    }, 1000l);
                }
            }
        });


    }


    //登录的处理
    private void onLogin() {

        // Reads and checks the inputs the same way as onRegister.
        String account = ((EditText) findViewById(R.id.layout_login_account)).getText().toString().trim();
        String pwd = ((EditText) findViewById(R.id.layout_login_pwd)).getText().toString().trim();

        if (TextUtils.isEmpty(account)) {
            MSToast.getInstance().show(getString(R.string.empty_name));
            return;
        }

        if (TextUtils.isEmpty(pwd)) {
            MSToast.getInstance().show(getString(R.string.empty_pwd));
            return;
        }

        onSyncStart();

        RequestParams params = Api.APP_USER.buildParams();
        params.addBodyParameter("m", "system_login");
        params.addBodyParameter("name", account);
        params.addBodyParameter("password", pwd);

        Api.APP_USER.send(params, UserResponse.class, new Api.ResultCallback<UserResponse>() {
            @Override
            public void onResult(UserResponse result) {

                // Fails unless success equals 1, so a response with success 0 still counts as a
                // failure even when data is present.
                if (result == null || result.success != 1 || result.data == null) {
                    MSToast.getInstance().show(getString(R.string.login_failed));
                    onSyncStop();
                } else {
                    App.user = result.data;
                    MobclickAgent.onProfileSignIn("Sys", App.user.display_name);
                    Tools.saveCache(App.user, "user_cache");
                    findViewById(R.id.layout_progress_circle_progressbar).setVisibility(View.GONE);
                    findViewById(R.id.layout_progress_circle_completed).setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_progress_circle_completed).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onSyncStop();
                            finish();
                            ActivityManager.start(LoginAction.this, UserAction.class);
                            overridePendingTransition(R.anim.slide_in_from_bottom, 0);
                        }
                    }, 1000l);
                }
            }
        });

    }


    /**
     * Shows the overlay and spinner and hides the completed mark, which may still be visible from
     * an earlier successful run.
     */
    private void onSyncStart() {
        mIsLoading = true;
        findViewById(R.id.layout_black_transparent_bg).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_progress_circle).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_progress_circle_progressbar).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_progress_circle_completed).setVisibility(View.GONE);
    }


    /**
     * Hides only the overlay and the circle container; the spinner and completed mark keep their
     * state until the next onSyncStart resets them.
     */
    private void onSyncStop() {
        mIsLoading = false;
        findViewById(R.id.layout_black_transparent_bg).setVisibility(View.GONE);
        findViewById(R.id.layout_progress_circle).setVisibility(View.GONE);

    }


    /**
     * Ignored while loading; otherwise it exits like the close button, without the sound.
     */
    @Override
    public void onBackPressed() {

        if (mIsLoading) {
            return;
        }
        finish();
        overridePendingTransition(0, R.anim.slide_out_to_bottom);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ 登录的请求码
        if (requestCode == 11101) {
            // Forwards the QQ result so that loginListener's onComplete, onError or onCancel runs.
            Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
        }

        if (mWBAPI != null) {
            // Every result is passed to the Weibo callback without checking the request code, so
            // QQ results reach it as well.
            mWBAPI.authorizeCallback(this, requestCode, resultCode, data);
        }

        // The superclass handler runs last, after both SDKs have seen the result.
        super.onActivityResult(requestCode, resultCode, data);
    }


}
