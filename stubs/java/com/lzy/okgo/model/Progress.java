// Stand-in for OkGo (com.lzy.net:okgo): how much of an upload has been sent.
package com.lzy.okgo.model;

public class Progress {
    /** Bytes sent so far. */
    public long currentSize;
    /** Bytes in the whole request body. */
    public long totalSize;
}
