// Stand-in for OkGo (com.lzy.net:okgo): entry point for GET and POST requests, sent with okhttp.
package com.lzy.okgo;

import com.lzy.okgo.request.base.Request;

import okhttp3.OkHttpClient;

public class OkGo {

    public static final OkHttpClient CLIENT = new OkHttpClient();

    /** T is the type the callback yields: String, for a StringCallback. */
    public static <T> Request<T> get(String url) {
        return new Request<>(url, false);
    }

    /** Params go as a form, or as multipart/form-data once a file is added. */
    public static <T> Request<T> post(String url) {
        return new Request<>(url, true);
    }
}
