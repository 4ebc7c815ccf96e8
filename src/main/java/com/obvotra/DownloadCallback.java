/*
 * Provides empty default implementations of the update library's download callback, so subclasses
 * override only the events they need; onFinish returns true and onInstallAppAndAppOnForeground
 * returns false.
 */
package com.obvotra;

import com.vector.update_app.service.DownloadService;

import java.io.File;

public abstract class DownloadCallback implements DownloadService.DownloadCallback {

    @Override
    public void onStart() {

    }

    @Override
    public void onProgress(float progress, long total) {

    }

    @Override
    public void setMax(long total) {

    }

    @Override
    public boolean onFinish(File file) {
        return true;
    }

    @Override
    public boolean onInstallAppAndAppOnForeground(File file) {
        return false;
    }

    @Override
    public void onError(String msg) {

    }
}
