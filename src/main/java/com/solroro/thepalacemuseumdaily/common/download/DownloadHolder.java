package com.solroro.thepalacemuseumdaily.common.download;

import org.xutils.common.Callback;

import java.io.File;

/**
 * Receives the events of one download on the UI thread. A holder stays bound to its download until
 * another holder starts the same url; the old one is then told through switchDownloadHolder.
 */
public abstract class DownloadHolder {

    public abstract void onWaiting();

    public abstract void onStarted();

    public abstract void onLoading(long total, long current);

    public abstract void onSuccess(File result);

    public abstract void onError(Throwable ex, boolean isOnCallback);

    public abstract void onCancelled(Callback.CancelledException cex);

    /** The download goes on, but its events now reach the holder that started it last. */
    public void switchDownloadHolder() {
    }
}
