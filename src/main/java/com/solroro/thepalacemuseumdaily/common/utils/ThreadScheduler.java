package com.solroro.thepalacemuseumdaily.common.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程调度: runs work on a background thread or on the UI thread.
 */
public class ThreadScheduler {

    private static ThreadScheduler sInstance;

    private final ExecutorService mWorkExecutor = Executors.newCachedThreadPool();
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());

    public static synchronized ThreadScheduler get() {
        if (sInstance == null) {
            sInstance = new ThreadScheduler();
        }
        return sInstance;
    }

    public void runOnWorkThread(Runnable runnable) {
        mWorkExecutor.execute(runnable);
    }

    /** Runs at once when called on the UI thread, else posts it there. */
    public void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mUiHandler.post(runnable);
        }
    }
}
