/*
 * Lists the backend endpoints as enum constants, each pairing a path with an HTTP method, and
 * sends requests through xUtils with Gson parsing. Callers take params from buildParams on a
 * constant, add their own parameters, and then call send on that same constant so the method
 * matches the path. Every outcome reaches the caller through ResultCallback.onResult: the parsed
 * object on success, or null on error or cancellation.
 */
package com.solroro.thepalacemuseumdaily.common.api;

import com.google.gson.Gson;
import com.orhanobut.logger.Logger;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public enum Api {
    APP_USER("/gugong/mrgg/appUser", "POST"),
    CONTENT("/gugong/mrgg/content", "GET"),
    AUDIO("/gugong/ggcollection/getTag", "GET"),
    CONTENTTAG("/gugong/mrgg/getTagIdByContentId", "GET"),
    CONTENTTITLE("/gugong/exhibition/getExhibitionByDate", "GET"),
    EXHIBITION("/gugong/mrgg/exhibition", "GET"),
    EXHIBITIONUNLIMIT("/gugong/mrgg/exhibitionUnlimit", "GET"),
    NOTIFICATION("/AppInterfaces/Notification.aspx", "POST"),
    SEARCH("/gugong/mrgg/search", "GET"),
    ADD_CHANG("/gugong/contentshare/add","POST");

    private String path;
    private String type;

    Api(String path, String type) {
        this.path = path;
        this.type = type;
    }

    /**
     * Prefixes the endpoint path with the API host (the system property "api.base" when set, e.g.
     * the backend stand-in on this machine); each call returns a fresh RequestParams,
     * so parameters never carry over between requests.
     */
    public RequestParams buildParams() {
        return new RequestParams(System.getProperty("api.base", "https://appapis.dpm.org.cn") + path);
    }

    /**
     * Adds fixed client identification headers, then dispatches on the constant's method string; a
     * method other than POST or GET would send nothing and never call back.
     */
    public <T> void send(final RequestParams params, final Class<T> resultClass, final ResultCallback<T> callback) {
        params.addHeader("client_type", "MRGG-APP-ANDROID");
        params.addHeader("client_version", "3.4.260728");
        params.addHeader("CLIENT-YBLB", "Y");
        if (type.equals("POST")) {
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Gson gson = new Gson();
                    // Gson returns null for an empty body, so a null result can also come from a
                    // successful request.
                    callback.onResult(gson.fromJson(result, resultClass));
                    Logger.e("请求成功 " + result);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Errors and cancellations both deliver null, so callers cannot tell them
                    // apart from the result alone and must null-check before use.
                    callback.onResult(null);
                    Logger.e("请求失败onError " + params.getUri() +"\n"+ex);
                }

                @Override
                public void onCancelled(CancelledException cex) {
                    callback.onResult(null);
                    Logger.e("请求失败onCancelled " + cex);
                }

                @Override
                public void onFinished() {

                }
            });
        } else if (type.equals("GET")) {
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Gson gson = new Gson();
                    callback.onResult(gson.fromJson(result, resultClass));
                    Logger.e("请求成功 " + result + " \n" + params);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    callback.onResult(null);
                    Logger.e("请求失败onError " + params.getUri() +"\n"+ ex);
                }

                @Override
                public void onCancelled(CancelledException cex) {
                    callback.onResult(null);
                    Logger.e("请求失败onCancelled " + cex);
                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    /**
     * Extends xUtils' Callback type; send calls onResult from onSuccess, onError or onCancelled.
     */
    public interface ResultCallback<ResultType> extends Callback {
        public void onResult(final ResultType result);
    }
}
