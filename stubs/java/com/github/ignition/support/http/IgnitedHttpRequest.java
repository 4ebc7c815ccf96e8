// Stand-in for ignition (com.github.ignition): one request of an IgnitedHttp client.
package com.github.ignition.support.http;

import org.apache.http.HttpEntity;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class IgnitedHttpRequest {

    private final IgnitedHttp mHttp;
    private final String mMethod;
    private final String mUrl;
    private final HttpEntity mEntity;

    IgnitedHttpRequest(IgnitedHttp http, String method, String url, HttpEntity entity) {
        mHttp = http;
        mMethod = method;
        mUrl = url;
        mEntity = entity;
    }

    /** Sends the request and returns once the status line is in; the body is read from the response. */
    public IgnitedHttpResponse send() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
        connection.setRequestMethod(mMethod);
        connection.setConnectTimeout(mHttp.connectionTimeout);
        connection.setReadTimeout(mHttp.socketTimeout);
        if (mHttp.gzip) {
            connection.setRequestProperty("Accept-Encoding", "gzip");
        }
        if (mEntity != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", mEntity.getContentType() != null
                    ? mEntity.getContentType().getValue() : "text/plain; charset=" + mHttp.defaultCharset());
            long length = mEntity.getContentLength();
            if (length >= 0) {
                connection.setFixedLengthStreamingMode(length);
            }
            try (OutputStream out = connection.getOutputStream()) {
                mEntity.writeTo(out);
            }
        }
        return new IgnitedHttpResponse(connection, connection.getResponseCode());
    }
}
