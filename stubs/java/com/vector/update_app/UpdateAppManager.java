// Stand-in for update_app (com.qianwen:update-app): asks the update URL through the app's HttpManager,
// lets the UpdateCallback read the answer, and downloads and installs the new APK.
package com.vector.update_app;

import android.app.Activity;
import android.net.Uri;

import com.vector.update_app.service.DownloadService;
import com.vector.update_app.utils.AppUpdateUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UpdateAppManager {

    public interface ExceptionHandler {
        void onException(Exception e);
    }

    private final Activity mActivity;
    private final String mUpdateUrl;
    private final boolean mPost;
    private final ExceptionHandler mExceptionHandler;
    private final HttpManager mHttpManager;
    private final Map<String, String> mParams;
    private UpdateAppBean mUpdateApp;

    private UpdateAppManager(Builder builder) {
        mActivity = builder.activity;
        mUpdateUrl = builder.updateUrl;
        mPost = builder.post;
        mExceptionHandler = builder.exceptionHandler;
        mHttpManager = builder.httpManager;
        mParams = builder.params;
    }

    /** Sends the params to the update URL; callback.hasNewApp gets the bean when it offers an update, noNewApp otherwise. */
    public void checkNewApp(final UpdateCallback callback) {
        HttpManager.Callback answer = new HttpManager.Callback() {
            @Override
            public void onResponse(String result) {
                try {
                    mUpdateApp = callback.parseJson(result);
                } catch (Exception e) {
                    if (mExceptionHandler != null) {
                        mExceptionHandler.onException(e);
                    }
                    callback.noNewApp(String.valueOf(e.getMessage()));
                    return;
                }
                if (mUpdateApp != null && mUpdateApp.isUpdate()) {
                    callback.hasNewApp(mUpdateApp, UpdateAppManager.this);
                } else {
                    callback.noNewApp("no new version");
                }
            }

            @Override
            public void onError(String error) {
                callback.noNewApp(error);
            }
        };
        if (mPost) {
            mHttpManager.asyncPost(mUpdateUrl, mParams, answer);
        } else {
            mHttpManager.asyncGet(mUpdateUrl, mParams, answer);
        }
    }

    /** Downloads the APK of the last check into the cache folder "update", then installs it unless the callback says otherwise. */
    public void download(final DownloadService.DownloadCallback callback) {
        // The download runs straight through the HttpManager, with no service and no progress
        // notification, whereas the library's download binds its DownloadService to do it.
        String url = mUpdateApp.getApkFileUrl();
        String name = Uri.parse(url).getLastPathSegment();
        File dir = new File(mActivity.getCacheDir(), "update");
        dir.mkdirs();
        mHttpManager.download(url, dir.getAbsolutePath(), name == null ? "update.apk" : name, new HttpManager.FileCallback() {
            private boolean mMaxSent;

            @Override
            public void onBefore() {
                callback.onStart();
            }

            @Override
            public void onProgress(float progress, long total) {
                if (!mMaxSent) {
                    mMaxSent = true;
                    callback.setMax(total);
                }
                callback.onProgress(progress, total);
            }

            @Override
            public void onResponse(File file) {
                if (callback.onFinish(file) && !callback.onInstallAppAndAppOnForeground(file)) {
                    AppUpdateUtils.installApp(mActivity, file);
                }
            }

            @Override
            public void onError(String error) {
                callback.onError(error);
            }
        });
    }

    public static class Builder {
        private Activity activity;
        private String updateUrl;
        private boolean post;
        private ExceptionHandler exceptionHandler;
        private HttpManager httpManager;
        private Map<String, String> params = new HashMap<>();

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setUpdateUrl(String updateUrl) {
            this.updateUrl = updateUrl;
            return this;
        }

        public Builder setPost(boolean post) {
            this.post = post;
            return this;
        }

        /** Gets what parseJson throws. */
        public Builder handleException(ExceptionHandler handler) {
            this.exceptionHandler = handler;
            return this;
        }

        public Builder setHttpManager(HttpManager httpManager) {
            this.httpManager = httpManager;
            return this;
        }

        public Builder setParams(Map<String, String> params) {
            this.params = params;
            return this;
        }

        public UpdateAppManager build() {
            return new UpdateAppManager(this);
        }
    }
}
