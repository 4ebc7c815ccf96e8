// Stand-in for OkGo (com.lzy.net:okgo): the outcome of a request as a callback gets it.
package com.lzy.okgo.model;

import okhttp3.Call;

public class Response<T> {

    private final T body;
    private final Call rawCall;
    private final Throwable exception;

    public Response(T body, Call rawCall, Throwable exception) {
        this.body = body;
        this.rawCall = rawCall;
        this.exception = exception;
    }

    /** The body as text; on an HTTP error the error page, null when no answer came. */
    public T body() {
        return body;
    }

    public Call getRawCall() {
        return rawCall;
    }

    /** null on success. */
    public Throwable getException() {
        return exception;
    }
}
