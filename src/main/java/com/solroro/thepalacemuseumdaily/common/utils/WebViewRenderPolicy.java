package com.solroro.thepalacemuseumdaily.common.utils;

import android.view.View;
import android.webkit.WebView;

import java.net.URLDecoder;

/**
 * WebView 渲染策略: hardware or software layer, and JavaScript off for URLs that cannot be decoded.
 */
public class WebViewRenderPolicy {

    /** Whether web views may render on the hardware layer. */
    public static boolean ALLOW_HARD_WARE = true;

    public static void checkHardWareAvailabity(WebView webView) {
        if (webView == null) return;
        webView.setLayerType(ALLOW_HARD_WARE ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_SOFTWARE, null);
    }

    /** A URL that fails to decode is not trusted with JavaScript. */
    public static void disableJsIfUrlEncodedFailed(WebView webView, String url) {
        if (webView == null || url == null) return;
        try {
            URLDecoder.decode(url, "UTF-8");
        } catch (Exception e) {
            webView.getSettings().setJavaScriptEnabled(false);
        }
    }
}
