/*
 * Wraps a WebView created in code, together with a progress bar from an inflated layout, and
 * routes every page callback through its own chrome and web clients. These clients update the bar
 * and image loading, then forward to the caller's clients given through the setters. The setters
 * can be called at any time, because each callback reads the current field. If creating the
 * WebView throws, a toast is shown and the field stays null, and the public methods then check for
 * null and do nothing. Callers pass activity pause, resume and teardown through onPause, onResume
 * and destroy.
 */
package com.solroro.thepalacemuseumdaily.common.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.solroro.thepalacemuseumdaily.R;
import com.solroro.thepalacemuseumdaily.common.utils.WebViewRenderPolicy;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;

public class ProgressWebView extends FrameLayout {

    private WebView webView;
    private ProgressBar progressBar;
    private RelativeLayout webViewContainer;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The caller's client; while it is null, the forwarding client applies its own defaults.
     */
    private WebViewClient webViewClient;
    private WebChromeClient webChromeClient;

    public ProgressWebView(Context context) {
        this(context, null);
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    public void setWebViewClient(WebViewClient webViewClient) {
        this.webViewClient = webViewClient;
    }

    public void setWebChromeClient(WebChromeClient webChromeClient) {
        this.webChromeClient = webChromeClient;
    }

    /**
     * this is a with progressbar view for android , in fact it provide some wrapper method to the real android activity_web_view control
     * if you want to get the real webview , use it following method ,
     * do not have any worry about maybe the webView will reclaimed,this class hold the reference.
     *
     * @return the orignal webview
     */
    public WebView getOrignalWebView() {
        return webView;
    }

    private void initView(Context context, AttributeSet attrs) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.progress_web_view_layout, this);
        progressBar = (ProgressBar) findViewById(R.id.webview_progress);
        webViewContainer = (RelativeLayout) findViewById(R.id.web_view_container);
        // A failure here ends setup early and leaves webView null.
        try {
            webView = new WebView(mContext);
        }catch (Throwable exc){
            MSToast.getInstance().show("打开失败，请稍后重试");
            return;
        }
        webViewContainer.addView(webView);
        // After addView the container has supplied layout params, which are then widened to fill
        // it.
        ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = LayoutParams.MATCH_PARENT;
        webView.setLayoutParams(layoutParams);

        webView.setWebChromeClient(new CustomWebChromeClient());
        webView.setWebViewClient(new ForwardingWebViewClient());

        // Downloads are handed to whichever app handles a VIEW intent for the URL; if starting it
        // throws, the exception is only logged.
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    mContext.startActivity(intent);
                }catch (Exception exc){
                    exc.printStackTrace();
                }

            }
        });

        // Hardware rendering is turned off while this view is in use; destroy sets the flag back.
        WebViewRenderPolicy.ALLOW_HARD_WARE = false;
        WebViewRenderPolicy.checkHardWareAvailabity(webView);

        // Below API 19 images are held back at first and turned on in onPageFinished, so text
        // shows before pictures load.
        if (Build.VERSION.SDK_INT >= 19) {
            webView.getSettings().setLoadsImagesAutomatically(true);
        } else {
            webView.getSettings().setLoadsImagesAutomatically(false);
        }

        // Mixed content mode exists from API 21; compatibility mode lets some plain HTTP content
        // load on HTTPS pages.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.FAR;
        // Medium and low density screens get MEDIUM and CLOSE zoom; every other density keeps FAR.
        switch (getResources().getDisplayMetrics().densityDpi) {
            case DisplayMetrics.DENSITY_MEDIUM:
                zoomDensity = WebSettings.ZoomDensity.MEDIUM;
                break;
            case DisplayMetrics.DENSITY_LOW:
                zoomDensity = WebSettings.ZoomDensity.CLOSE;
                break;
        }
        webView.getSettings().setDefaultZoom(zoomDensity);

        //设置支持js
        webView.getSettings().setJavaScriptEnabled(true);

    }

    /**
     * The render policy check and the analytics hook both run before the real load.
     */
    public void loadUrl(String url) {
        if (webView != null) {
            WebViewRenderPolicy.disableJsIfUrlEncodedFailed(webView, url);
            JSHookAop.loadUrl(webView, url);
            webView.loadUrl(url);
        }
    }

    public void reload() {
        if (webView != null) {
            webView.reload();
        }
    }

    public void setProgressShow(boolean boo) {
        if (progressBar != null) {
            if (boo) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Each callback is wrapped so that an exception from the caller's client or the platform is
     * swallowed.
     */
    public class CustomWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            try {
                super.onProgressChanged(view, newProgress);
                if (progressBar != null) {
                    progressBar.setProgress(newProgress);
                    // The bar hides at 100 percent and is also hidden when the page finishes.
                    if (newProgress >= 100) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
                if (ProgressWebView.this.webChromeClient != null) {
                    ProgressWebView.this.webChromeClient.onProgressChanged(view, newProgress);
                }
            } catch (Throwable exc) {

            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            try {
                super.onReceivedTitle(view, title);
            } catch (Throwable exc) {

            }
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            try {
                super.onReceivedIcon(view, icon);
            } catch (Throwable exc) {

            }
        }

        @Override
        public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
            try {
                super.onReceivedTouchIconUrl(view, url, precomposed);
            } catch (Throwable exc) {

            }
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            try {
                if (ProgressWebView.this.webChromeClient != null) {
                    // The caller's answer is returned as is; without a caller client the default
                    // handling applies.
                    return ProgressWebView.this.webChromeClient.onConsoleMessage(consoleMessage);
                } else {
                    return super.onConsoleMessage(consoleMessage);
                }
            } catch (Throwable exc) {

            }
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            try {
                // Location is granted only to HTTPS origins, and the grant is not retained, so
                // every request is answered again.
                callback.invoke(origin, isHttpsOrigin(origin), false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            } catch (Throwable exc) {

            }
        }
    }

    public class ForwardingWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                if(ProgressWebView.this.webViewClient != null){
                    return ProgressWebView.this.webViewClient.shouldOverrideUrlLoading(view , url);
                }
            } catch (Throwable exc) {

            }
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            try {
                if(ProgressWebView.this.webViewClient != null){
                    ProgressWebView.this.webViewClient.onReceivedSslError(view , handler , error);
                } else {
                    // With no caller client, the request is cancelled on any certificate error.
                    handler.cancel();
                }
            } catch (Throwable exc) {

            }

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            try {
                if(ProgressWebView.this.webViewClient != null){
                    ProgressWebView.this.webViewClient.onPageStarted(view , url ,  favicon);
                }
            } catch (Throwable exc) {

            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            try {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                // Turns back on the images that were held back on older API levels.
                if (webView != null && !webView.getSettings().getLoadsImagesAutomatically()) {
                    webView.getSettings().setLoadsImagesAutomatically(true);
                }
                if(ProgressWebView.this.webViewClient != null){
                    ProgressWebView.this.webViewClient.onPageFinished(view , url);
                }
            } catch (Throwable exc) {

            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            try {
                if(ProgressWebView.this.webViewClient != null){
                    ProgressWebView.this.webViewClient.onReceivedError(view , errorCode , description ,  failingUrl);
                }
            } catch (Throwable exc) {

            }
        }
    }

    /**
     * Null gives false; the scheme is compared ignoring case, so an origin whose scheme is written
     * HTTPS also counts.
     */
    private static boolean isHttpsOrigin(String origin) {
        if (origin == null) {
            return false;
        }
        String scheme = Uri.parse(origin).getScheme();
        return "https".equalsIgnoreCase(scheme);
    }

    /**
     * Null when the WebView could not be created.
     */
    public WebSettings getSettings() {
        if(webView != null){
            return webView.getSettings();
        }
        return null;
    }

    public void onPause(){
        if(webView != null){
            webView.onPause();
        }
    }

    public void onResume(){
        if(webView != null){
            webView.onResume();
        }
    }

    /**
     * Teardown runs in order: stop loading, switch to a blank page, pause, then destroy. The field
     * is cleared afterwards so later calls do nothing.
     */
    public void destroy(){
        if(webView != null){
            webView.stopLoading();
            JSHookAop.loadUrl(webView ,"about:blank");
            webView.loadUrl("about:blank");
            webView.onPause();
            webView.destroyDrawingCache();
            webView.destroy();
            webView = null;
        }

        if(progressBar != null){
            // The bar is removed from its parent so the layout no longer holds it.
            ViewGroup parent = (ViewGroup) progressBar.getParent();
            parent.removeView(progressBar);
            progressBar = null;
        }
        // Restores the flag that initView turned off.
        WebViewRenderPolicy.ALLOW_HARD_WARE = true;
    }

}
