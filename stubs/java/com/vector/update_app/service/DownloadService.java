// Stand-in for update_app (com.qianwen:update-app): holds the callback type of UpdateAppManager.download.
package com.vector.update_app.service;

import java.io.File;

public final class DownloadService {

    private DownloadService() {
    }

    public interface DownloadCallback {
        void onStart();

        /** progress from 0 to 1 of total bytes. */
        void onProgress(float progress, long total);

        /** Called once with the size, before the first progress. */
        void setMax(long total);

        /** true lets the finished file be installed. */
        boolean onFinish(File file);

        /** true when the callback has installed the file itself. */
        boolean onInstallAppAndAppOnForeground(File file);

        void onError(String msg);
    }
}
