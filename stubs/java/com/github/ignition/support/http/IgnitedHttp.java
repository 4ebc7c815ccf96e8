// Stand-in for ignition (com.github.ignition): the settings of an HTTP client and a factory for its
// GET and POST requests, sent with HttpURLConnection.
package com.github.ignition.support.http;

import org.apache.http.HttpEntity;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public class IgnitedHttp {

    private final HttpClient mHttpClient = new HttpClient();
    boolean gzip;
    int socketTimeout;
    int connectionTimeout;

    /** Holds the client parameters; "http.protocol.content-charset" is the charset of a body that names none. */
    public static class HttpClient {
        private final HttpParams mParams = new BasicHttpParams();

        public HttpParams getParams() {
            return mParams;
        }
    }

    public HttpClient getHttpClient() {
        return mHttpClient;
    }

    /** Asks for gzip and unpacks a gzip answer. */
    public void setGzipEncodingEnabled(boolean enabled) {
        gzip = enabled;
    }

    /** Kept-alive connections per host, for every HttpURLConnection in the process. */
    public void setMaximumConnections(int max) {
        System.setProperty("http.maxConnections", String.valueOf(max));
    }

    /** Read timeout in milliseconds. */
    public void setSocketTimeout(int timeout) {
        socketTimeout = timeout;
    }

    public void setConnectionTimeout(int timeout) {
        connectionTimeout = timeout;
    }

    public IgnitedHttpRequest get(String url) {
        return new IgnitedHttpRequest(this, "GET", url, null);
    }

    public IgnitedHttpRequest post(String url) {
        return new IgnitedHttpRequest(this, "POST", url, null);
    }

    public IgnitedHttpRequest post(String url, HttpEntity entity) {
        return new IgnitedHttpRequest(this, "POST", url, entity);
    }

    String defaultCharset() {
        Object charset = mHttpClient.getParams().getParameter("http.protocol.content-charset");
        return charset == null ? "ISO-8859-1" : charset.toString().trim();
    }
}
