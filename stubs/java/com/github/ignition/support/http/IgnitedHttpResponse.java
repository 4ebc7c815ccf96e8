// Stand-in for ignition (com.github.ignition): the answer to an IgnitedHttpRequest.
package com.github.ignition.support.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.zip.GZIPInputStream;

public class IgnitedHttpResponse {

    private final HttpURLConnection mConnection;
    private final int mStatusCode;

    IgnitedHttpResponse(HttpURLConnection connection, int statusCode) {
        mConnection = connection;
        mStatusCode = statusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    /** Reads the whole body (an error body for a 4xx/5xx status) in the charset the answer names, else UTF-8. */
    public String getResponseBodyAsString() throws IOException {
        InputStream in = mStatusCode >= 400 ? mConnection.getErrorStream() : mConnection.getInputStream();
        if (in == null) {
            return "";
        }
        if ("gzip".equalsIgnoreCase(mConnection.getContentEncoding())) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
        } finally {
            in.close();
            mConnection.disconnect();
        }
        String charset = "UTF-8";
        String type = mConnection.getContentType();
        if (type != null && type.toLowerCase().contains("charset=")) {
            charset = type.substring(type.toLowerCase().indexOf("charset=") + 8).split(";")[0].trim();
        }
        return body.toString(charset);
    }
}
