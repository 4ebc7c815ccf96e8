// Stand-in for xUtils 2 (com.lidroid.xutils): a running request and the callback it reports to; State
// names the stages a transfer goes through.
package com.lidroid.xutils.http;

import com.lidroid.xutils.http.callback.RequestCallBack;

public class HttpHandler<T> {

    public enum State {
        WAITING, STARTED, LOADING, FAILURE, CANCELLED, SUCCESS
    }

    private final RequestCallBack<T> mCallBack;

    public HttpHandler(RequestCallBack<T> callBack) {
        mCallBack = callBack;
    }

    public RequestCallBack<T> getRequestCallBack() {
        return mCallBack;
    }
}
