/*
 * Maps one row of the "download" table that DownloadManager reads and writes through xUtils'
 * DbManager: each field is a column of the same name and id is the table's key.
 */
package com.solroro.thepalacemuseumdaily.common.download;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * One download kept by DownloadManager: where the file goes, how far it got and its state.
 */
@Table(name = "download")
public class DownloadInfo {
    /**
     * States are stored as plain ints: DownloadManager saves WAITING before a request and STARTED
     * when it begins, then FINISHED, STOPPED or ERROR when it ends, or FINISHED at once when the
     * file already exists.
     */
    public static final int STATE_WAITING = 0;
    public static final int STATE_STARTED = 1;
    public static final int STATE_FINISHED = 2;
    public static final int STATE_STOPPED = 3;
    public static final int STATE_ERROR = 4;

    @Column(name = "id", isId = true)
    private long id;
    @Column(name = "url")
    private String url;
    @Column(name = "fileSavePath")
    private String fileSavePath;
    @Column(name = "state")
    private int state;
    /**
     * Bytes received so far, kept in memory while loading and saved when the task ends; after
     * success it is set to the file's length.
     */
    @Column(name = "progress")
    private long progress;
    /**
     * Total length from the loading events; stays 0 on a new row until the first download progress
     * event.
     */
    @Column(name = "fileLength")
    private long fileLength;
    /**
     * Both flags come from the last startDownload call for this url and are copied onto the
     * request.
     */
    @Column(name = "autoResume")
    private boolean autoResume;
    @Column(name = "autoRename")
    private boolean autoRename;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileSavePath() {
        return fileSavePath;
    }

    public void setFileSavePath(String fileSavePath) {
        this.fileSavePath = fileSavePath;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public boolean isAutoResume() {
        return autoResume;
    }

    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    public boolean isAutoRename() {
        return autoRename;
    }

    public void setAutoRename(boolean autoRename) {
        this.autoRename = autoRename;
    }
}
