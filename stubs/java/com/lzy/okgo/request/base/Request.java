// Stand-in for OkGo (com.lzy.net:okgo): a GET or POST request being built, then sent with okhttp.
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Collects headers, params and files, and builds the okhttp request only in execute: a GET puts
 * the params in the query string, a POST without files sends a form, and a POST with files sends a
 * multipart body wrapped to report upload progress. The call runs on OkGo's shared client, and
 * every callback is posted to the main thread. A non-2xx answer goes to onError with its body and
 * an IOException naming the status, and a failure to read the body is passed to onFailure.
 */
public class Request<T> {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String mUrl;
    private final boolean mPost;
    private final Headers.Builder mHeaders = new Headers.Builder();
    private final List<String[]> mParams = new ArrayList<>();
    private final List<Object[]> mFiles = new ArrayList<>();

    public Request(String url, boolean post) {
        mUrl = url;
        mPost = post;
    }

    public Request<T> headers(String key, String value) {
        mHeaders.set(key, value);
        return this;
    }

    public Request<T> params(String key, String value) {
        mParams.add(new String[]{key, value});
        return this;
    }

    public Request<T> params(Map<String, String> params) {
        for (Map.Entry<String, String> entry : params.entrySet()) {
            params(entry.getKey(), entry.getValue());
        }
        return this;
    }

    /** Sends file as a multipart part named key (POST only). */
    public Request<T> params(String key, File file) {
        mFiles.add(new Object[]{key, file});
        return this;
    }

    /** Sends the request; callback methods run on the main thread. */
    public void execute(final StringCallback callback) {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().headers(mHeaders.build());
        if (!mPost) {
            HttpUrl.Builder url = HttpUrl.get(mUrl).newBuilder();
            for (String[] param : mParams) {
                url.addQueryParameter(param[0], param[1]);
            }
            builder.url(url.build());
        } else if (mFiles.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (String[] param : mParams) {
                form.add(param[0], param[1]);
            }
            builder.url(mUrl).post(form.build());
        } else {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (String[] param : mParams) {
                multipart.addFormDataPart(param[0], param[1]);
            }
            for (Object[] part : mFiles) {
                File file = (File) part[1];
                String type = URLConnection.guessContentTypeFromName(file.getName());
                multipart.addFormDataPart((String) part[0], file.getName(),
                        RequestBody.create(MediaType.parse(type == null ? "application/octet-stream" : type), file));
            }
            builder.url(mUrl).post(new ProgressBody(multipart.build(), callback));
        }
        OkGo.CLIENT.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                MAIN.post(() -> callback.onError(new Response<>(null, call, e)));
            }

            @Override
            public void onResponse(final Call call, okhttp3.Response response) {
                final String body;
                try (ResponseBody responseBody = response.body()) {
                    body = responseBody.string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                if (response.isSuccessful()) {
                    MAIN.post(() -> callback.onSuccess(new Response<>(body, call, null)));
                } else {
                    final IOException error = new IOException("HTTP " + response.code() + " " + response.message());
                    MAIN.post(() -> callback.onError(new Response<>(body, call, error)));
                }
            }
        });
    }

    /** Counts the bytes written and reports them to uploadProgress, at most every 100 ms and at the end. */
    private static class ProgressBody extends RequestBody {
        private final RequestBody mBody;
        private final StringCallback mCallback;

        ProgressBody(RequestBody body, StringCallback callback) {
            mBody = body;
            mCallback = callback;
        }

        @Override
        public MediaType contentType() {
            return mBody.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return mBody.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                private long mWritten;
                private long mLastReport;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    mWritten += byteCount;
                    long now = SystemClock.uptimeMillis();
                    if (now - mLastReport >= 100 || mWritten == total) {
                        mLastReport = now;
                        final Progress progress = new Progress();
                        progress.currentSize = mWritten;
                        progress.totalSize = total;
                        MAIN.post(() -> mCallback.uploadProgress(progress));
                    }
                }
            });
            mBody.writeTo(counting);
            counting.flush();
        }
    }
}
