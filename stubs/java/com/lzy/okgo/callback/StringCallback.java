// Stand-in for OkGo (com.lzy.net:okgo): receives a request's outcome on the main thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

public abstract class StringCallback {

    /** A 2xx answer; body() holds its text. */
    public abstract void onSuccess(Response<String> response);

    /** No answer, or an answer other than 2xx; getException() tells which. */
    public void onError(Response<String> response) {
    }

    /** Upload progress of a request with files. */
    public void uploadProgress(Progress progress) {
    }
}
