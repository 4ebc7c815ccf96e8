/*
 * Runs file downloads through xUtils' HTTP client on a PriorityExecutor with a pool size of three,
 * keeping one DownloadInfo row per url in download.db. startDownload either hands a running task a
 * new holder, reports an existing file as done, or saves a WAITING row and starts a request whose
 * DownloadTask updates the row and forwards each event to the current DownloadHolder. mTasks, the
 * running tasks by url, is shared by the public methods and the callbacks, so every access to it
 * holds the manager's lock. A task leaves the map when it ends, is stopped or all are removed.
 */
package com.solroro.thepalacemuseumdaily.common.download;

import android.os.Handler;
import android.os.Looper;

import com.solroro.thepalacemuseumdaily.App;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Downloads files to App.getLocalImgPath(url), keeping each download's state in its own table.
 * A file only appears under that name once it is complete, so a url whose file exists is reported
 * as done without going to the network. One download runs per url; events reach the holder on the
 * UI thread.
 */
public class DownloadManager {

    private static DownloadManager sInstance;

    private final Executor mExecutor = new PriorityExecutor(3, true);
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, DownloadTask> mTasks = new HashMap<>();
    private DbManager mDb;

    private DownloadManager() {
    }

    public static synchronized DownloadManager getInstance() {
        if (sInstance == null) {
            sInstance = new DownloadManager();
        }
        return sInstance;
    }

    /**
     * Opened on first use; every caller holds the manager's lock, so the database is created only
     * once.
     */
    private DbManager getDb() throws DbException {
        if (mDb == null) {
            mDb = x.getDb(new DbManager.DaoConfig().setDbName("download.db").setDbVersion(1));
        }
        return mDb;
    }

    /**
     * Loads every row and compares urls in memory, so the cost grows with the table; the first row
     * with an equal url wins and rows with a null url never match.
     */
    private DownloadInfo findInfo(String url) throws DbException {
        List<DownloadInfo> all = getDb().findAll(DownloadInfo.class);
        if (all != null) {
            for (DownloadInfo info : all) {
                if (info.getUrl() != null && info.getUrl().equals(url)) {
                    return info;
                }
            }
        }
        return null;
    }

    public synchronized void startDownload(String url, boolean autoResume, boolean autoRename, final DownloadHolder holder) throws DbException {
        // A url is never downloaded twice at once: the new holder takes over the running task's
        // events and the old holder is told through switchDownloadHolder.
        DownloadTask task = mTasks.get(url);
        if (task != null) {
            task.setHolder(holder);
            return;
        }
        DownloadInfo info = findInfo(url);
        if (info == null) {
            info = new DownloadInfo();
            info.setUrl(url);
            info.setFileSavePath(App.getLocalImgPath(url));
        }
        info.setAutoResume(autoResume);
        info.setAutoRename(autoRename);
        // The saved path, not the url, decides which file is checked, so an older row keeps the
        // path it was first given.
        final File file = new File(info.getFileSavePath());
        // The row is still saved as FINISHED, and onSuccess is posted to the UI thread, so the
        // holder gets it after this call returns, as it would a network result.
        if (file.exists()) {
            info.setState(DownloadInfo.STATE_FINISHED);
            getDb().saveOrUpdate(info);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    holder.onSuccess(file);
                }
            });
            return;
        }
        info.setState(DownloadInfo.STATE_WAITING);
        getDb().saveOrUpdate(info);

        RequestParams params = new RequestParams(url);
        params.setAutoResume(autoResume);
        params.setAutoRename(autoRename);
        params.setSaveFilePath(info.getFileSavePath());
        params.setExecutor(mExecutor);
        params.setCancelFast(true);
        task = new DownloadTask(info, holder);
        // Because this method holds the lock, stopDownload cannot reach the task before cancelable
        // is assigned from get's result.
        mTasks.put(url, task);
        task.cancelable = x.http().get(params, task);
    }

    public synchronized void stopDownload(String url) {
        // Removing first lets the cancelled task's end find no entry of its own, while the row is
        // still saved as STOPPED.
        DownloadTask task = mTasks.remove(url);
        if (task != null) {
            task.cancelable.cancel();
        }
    }

    public synchronized void stopAllDownload() {
        // Iterates over a copy so a callback that removes its task from mTasks during cancel
        // cannot disturb the loop.
        for (DownloadTask task : new ArrayList<>(mTasks.values())) {
            task.cancelable.cancel();
        }
        mTasks.clear();
    }

    /** Stops every download and forgets them all; removeFile also deletes what they wrote. */
    public synchronized void removeAllDownload(boolean removeFile) throws DbException {
        // Marking tasks removed before cancelling keeps their later callbacks from saving rows
        // back after the table is cleared.
        for (DownloadTask task : mTasks.values()) {
            task.removed = true;
        }
        stopAllDownload();
        List<DownloadInfo> all = getDb().findAll(DownloadInfo.class);
        if (removeFile && all != null) {
            for (DownloadInfo info : all) {
                // Deletes both the finished file and its .tmp companion; a false result for a
                // missing file is ignored.
                new File(info.getFileSavePath()).delete();
                new File(info.getFileSavePath() + ".tmp").delete();
            }
        }
        getDb().delete(DownloadInfo.class);
    }

    /**
     * Used from the callbacks, which cannot throw DbException: a failed write is only printed and
     * the row keeps its previous state.
     */
    private void save(DownloadInfo info) {
        try {
            getDb().saveOrUpdate(info);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * One request's callback: keeps the DownloadInfo in step with the events and passes each to
     * the holder, which setHolder may replace while the request runs.
     */
    private class DownloadTask implements Callback.ProgressCallback<File> {
        private final DownloadInfo info;
        private DownloadHolder holder;
        private Callback.Cancelable cancelable;
        private boolean removed;

        DownloadTask(DownloadInfo info, DownloadHolder holder) {
            this.info = info;
            this.holder = holder;
        }

        void setHolder(DownloadHolder holder) {
            DownloadHolder old = this.holder;
            this.holder = holder;
            // Setting the same holder again does not notify it.
            if (old != holder) {
                old.switchDownloadHolder();
            }
        }

        /** Frees the url before the last event, so the holder may start it again from there. */
        private void end(int state) {
            info.setState(state);
            synchronized (DownloadManager.this) {
                // Only its own entry is removed: after a stop and a new start for the url, the map
                // holds a newer task that must stay.
                if (mTasks.get(info.getUrl()) == this) {
                    mTasks.remove(info.getUrl());
                }
                if (!removed) {
                    save(info);
                }
            }
        }

        @Override
        public void onWaiting() {
            holder.onWaiting();
        }

        @Override
        public void onStarted() {
            info.setState(DownloadInfo.STATE_STARTED);
            synchronized (DownloadManager.this) {
                if (!removed) {
                    save(info);
                }
            }
            holder.onStarted();
        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {
            // Only download progress is recorded; events with isDownloading false are ignored.
            if (isDownloading) {
                info.setFileLength(total);
                info.setProgress(current);
                holder.onLoading(total, current);
            }
        }

        @Override
        public void onSuccess(File result) {
            // The row takes the path and size of the file actually written, so a later
            // startDownload checks that file.
            info.setFileSavePath(result.getAbsolutePath());
            info.setProgress(result.length());
            end(DownloadInfo.STATE_FINISHED);
            holder.onSuccess(result);
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            end(DownloadInfo.STATE_ERROR);
            holder.onError(ex, isOnCallback);
        }

        @Override
        public void onCancelled(CancelledException cex) {
            end(DownloadInfo.STATE_STOPPED);
            holder.onCancelled(cex);
        }

        @Override
        public void onFinished() {
            synchronized (DownloadManager.this) {
                if (mTasks.get(info.getUrl()) == this) {
                    mTasks.remove(info.getUrl());
                }
            }
        }
    }
}
