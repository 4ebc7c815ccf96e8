/*
 * Loads images from URLs into views through one shared instance, trying three sources in order: an
 * in-memory WeakHashMap of bitmaps, a disk file under LocalCache.IMAGE derived from the url, and
 * finally the network on a fixed pool of 30 threads. load and loadWithImageSwitcher validate
 * arguments, loadStart consults the caches and the in-flight set mLoadCache, and a Task downloads
 * the bytes, decodes large images as ARGB_4444, writes the disk file and posts the bitmap back
 * through its own Handler. Results reach the caller through Callback.setImage, with null meaning
 * failure.
 */
package com.solroro.thepalacemuseumdaily.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageSwitcher;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapWorkerTask {

    /**
     * Buffer size in bytes for the network read stream and for writing GIF bytes to disk.
     */
    public static final int BUFF_SIZE = 8192;

    private static BitmapWorkerTask mInstance = null;
    /**
     * Memory cache from bitmap to its url; weak keys let entries vanish once nothing else holds
     * the bitmap, so lookups by url must scan values. It holds bitmaps already passed through
     * formatBitmap, since handleMessage stores the formatted result.
     */
    private WeakHashMap<Bitmap, String> mImageCache = null;
    /**
     * Urls currently being fetched, with unused values; access is guarded by synchronizing on the
     * map itself, and loadStart uses it to avoid fetching one url twice.
     */
    private WeakHashMap<String, String> mLoadCache = null;

    /**
     * Decoded-size threshold in bytes at 4 bytes per pixel, 12,582,912 by default: a 2048x1536
     * image gives 2048*1536*4 = 12,582,912, which reaches it, so it is decoded as ARGB_4444.
     */
    private static int MAX_IMAGE_SIZE = 6 * 1024 * 1024 * 2;
    private static ExecutorService EXECUTOR = null;


    /**
     * Only lowers the threshold to 6,291,456 for non-big screens; passing true keeps the current
     * value, and because the field is static the setting applies to every load.
     */
    public void setMAX_IMAGE_SIZE(boolean isBigScreen) {
        if (!isBigScreen) {
            MAX_IMAGE_SIZE = 6 * 1024 * 1024;
        }
    }


    public void clearImageCache(Bitmap bitmap) {
        if (bitmap != null && mImageCache != null && mImageCache.size() > 0) {
            mImageCache.remove(bitmap);
        }
    }

    public void clearImageCache() {
        if (mImageCache != null && !mImageCache.isEmpty()) {
            mImageCache.clear();
        }
    }

    public void clearLoadCache() {
        if (mLoadCache != null && !mLoadCache.isEmpty()) {
            mLoadCache.clear();
        }
    }


    /**
     * Per-load hooks: setImage receives the result or null, formatBitmap transforms bitmaps read
     * from disk or network, and isContinue is polled during a Task so the caller can abandon it.
     */
    public interface Callback {

        public void setImage(View view, Bitmap bitmap, String url);

        public Bitmap formatBitmap(Bitmap bitmap);

        public boolean isContinue();
    }


    /**
     * Lazily creates the singleton and the 30-thread pool on first call; every later load shares
     * both.
     */
    public static BitmapWorkerTask getInstance() {
        if (mInstance == null) {
            mInstance = new BitmapWorkerTask();
        }
        if (EXECUTOR == null) {
            EXECUTOR = Executors.newFixedThreadPool(30);
        }
        return mInstance;
    }

    private BitmapWorkerTask() {
    }


    private void startNextTask(Task task) {
        EXECUTOR.submit(task);
    }


    public void loadWithImageSwitcher(ImageSwitcher view, String url,
                                      Callback callback, boolean isCache, boolean allowRepeat) {
        if (check(view, url, callback)) {
            loadStart(view, url, callback, isCache, allowRepeat);
        }
    }

    public void load(View view, String url, Callback callback, boolean isCache, boolean allowRepeat) {
        if (check(view, url, callback)) {
            loadStart(view, url, callback, isCache, allowRepeat);
        }
    }

    /**
     * An in-flight url is first tried from disk, then the memory cache is scanned, and only then
     * is the url marked and a Task queued. With allowRepeat false, a url already in flight and not
     * yet on disk is skipped rather than fetched again.
     */
    private void loadStart(View view, String url, Callback callback, boolean isCache, boolean allowRepeat) {
        if (mLoadCache == null) {
            mLoadCache = new WeakHashMap<String, String>();
        }
        boolean marked;
        synchronized (mLoadCache) {
            marked = mLoadCache.containsKey(url);
        }
        if (marked) {
            Bitmap img = loadLocalCache(url);
            if (img != null && callback != null) {
                callback.setImage(view, callback.formatBitmap(img), url);
                return;
            }
            if (!allowRepeat) {
                return;
            }
        }

        if (isCache) {
            if (mImageCache == null) {
                mImageCache = new WeakHashMap<Bitmap, String>();
            }
            // containsValue is a quick test before the scan; the map is keyed by Bitmap, so a url
            // can only be found by iterating the entries.
            if (mImageCache.containsValue(url)) {
                Set<Map.Entry<Bitmap, String>> set = mImageCache.entrySet();
                Iterator<Map.Entry<Bitmap, String>> iterator = set.iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Bitmap, String> mapentry = iterator.next();
                    if (url.equals(mapentry.getValue())) {
                        if (!mapentry.getKey().isRecycled()) {
                            callback.setImage(view, mapentry.getKey(), url);
                            return;
                        } else {
                            // A recycled bitmap cannot be shown, so its entry is removed and the
                            // loop exits at once without advancing the iterator, and the load
                            // falls through to a fresh fetch.
                            mImageCache.remove(mapentry.getKey());
                            break;
                        }
                    }
                }

            }
        }

        synchronized (mLoadCache) {
            mLoadCache.put(url, "");
        }
        // Task is a Handler constructed here, so it posts back to the Looper of the thread calling
        // load, which therefore must have one.
        startNextTask(createTask(view, url, callback, isCache));
    }


    private Task createTask(View view, String url, Callback callback, boolean isCache) {
        Task task = new Task();
        task.callback = callback;
        task.view = view;
        task.url = url;
        task.isCache = isCache;
        return task;
    }


    private boolean check(View view, String url, Callback callback) {
        // A null view, null or empty url, or null callback means nothing is loaded and no callback
        // is made.
        return (view != null && !(TextUtils.isEmpty(url)) && callback != null) ? true : false;
    }


    /**
     * Decodes in two passes: bounds only, to size the image against MAX_IMAGE_SIZE, then the real
     * decode. A missing or unreadable file, a failed decode or an OutOfMemoryError yields null,
     * sending callers to the network. It is synchronized on the instance like saveLocalCache, so a
     * file is not read while it is being rewritten.
     */
    private synchronized Bitmap loadLocalCache(String url) {
        if (!TextUtils.isEmpty(url)) {
            File file = new File(LocalCache.IMAGE.getLocalImgPath(url));
            if (file.exists() && file.canRead()) {
                try {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(file.getPath(), opts);
                    if (opts.outWidth * opts.outHeight * 4 >= MAX_IMAGE_SIZE) {
                        opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
                    }
                    opts.inJustDecodeBounds = false;
                    return BitmapFactory.decodeFile(file.getPath(), opts);
                } catch (OutOfMemoryError e) {
                } catch (Exception e) {
                }
            }
        }
        return null;
    }


    /**
     * Replaces any existing file for url. GIFs keep the raw downloaded bytes; other types are
     * re-encoded from the decoded bitmap as PNG, where the quality argument has no effect. An
     * exception deletes the partial file, and a missing context, url or data skips the write.
     */
    private synchronized void saveLocalCache(Context mContext, String url, byte[] data, Bitmap image) {
        if (mContext != null
                && url != null
                && !TextUtils.isEmpty(url)
                && data != null) {

            File file = new File(LocalCache.IMAGE.getLocalImgPath(url));

            deleteFile(file);

            BufferedOutputStream bos = null;
            FileOutputStream fos = null;
            try {
                if (MediaFile.isGifFileType(url)) {
                    file.createNewFile();
                    fos = new FileOutputStream(file);
                    bos = new BufferedOutputStream(fos, BUFF_SIZE);
                    bos.write(data);
                } else {
                    file.createNewFile();
                    fos = new FileOutputStream(file);
                    bos = new BufferedOutputStream(fos);
                    image.compress(Bitmap.CompressFormat.PNG, 100, fos);
                }
            } catch (Exception e) {
                deleteFile(file);
            } finally {
                try {
                    if (bos != null) {
                        bos.flush();
                        bos.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    deleteFile(file);
                }
            }
        }
    }


    private void deleteFile(File file) {
        if (file != null && file.exists() && file.canWrite()) {
            file.delete();
        }
    }


    /**
     * One fetch job: run executes on a pool thread, while handleMessage runs on the thread that
     * created the task, so successful results reach setImage there; null results are reported
     * directly from the pool thread.
     */
    class Task extends Handler implements Runnable {
        View view = null;
        String url = null;
        boolean isCache = true;
        BitmapWorkerTask.Callback callback = null;

        public void run() {
            Bitmap bitmap = null;
            // If isContinue is already false here, bitmap stays null and setImage still receives
            // null below; a false result at the later checks returns with no callback at all.
            if (callback.isContinue() && !TextUtils.isEmpty(url)) {
                bitmap = loadLocalCache(url);
                if (bitmap != null) {
                    bitmap = callback.formatBitmap(bitmap);
                } else {
                    InputStream in = null;
                    ByteArrayOutputStream byts = null;
                    BufferedInputStream bin = null;
                    try {
                        URL imgUrl = new URL(url);
                        in = (InputStream) imgUrl.getContent();
                        if (!callback.isContinue()) {
                            return;
                        }
                        if (in != null) {
                            bin = new BufferedInputStream(in, BUFF_SIZE);
                            byts = new ByteArrayOutputStream();
                            byte[] buffer = new byte[1024];
                            int len = -1;
                            while ((len = bin.read(buffer)) != -1) {
                                byts.write(buffer, 0, len);
                                byts.flush();
                            }

                            byte[] data = byts.toByteArray();
                            // Unmarked before decoding, so a new load of this url is no longer
                            // treated as in flight; the finally block repeats this for the failure
                            // paths.
                            if (mLoadCache != null) {
                                synchronized (mLoadCache) {
                                    mLoadCache.remove(url);
                                }
                            }

                            if (callback.isContinue()) {
                                BitmapFactory.Options opts = new BitmapFactory.Options();
                                opts.inJustDecodeBounds = true;
                                BitmapFactory.decodeByteArray(data, 0, data.length, opts);
                                if (opts.outWidth * opts.outHeight * 4 >= MAX_IMAGE_SIZE) {
                                    opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
                                }
                                opts.inJustDecodeBounds = false;
                                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
                                if (bitmap != null) {
                                    // Saved before formatting, so the disk copy holds the
                                    // unformatted image and formatBitmap runs again on each disk
                                    // read.
                                    saveLocalCache(view.getContext(), url, data, bitmap);
                                    bitmap = callback.formatBitmap(bitmap);
                                }
                            } else {
                                return;
                            }
                        }
                    } catch (MalformedURLException e) {
                        // A malformed url or an I/O failure reports null and returns, skipping the
                        // delivery at the end of run.
                        callback.setImage(view, null, url);
                        e.printStackTrace();
                        return;
                    } catch (IOException e) {
                        callback.setImage(view, null, url);
                        e.printStackTrace();
                        return;
                    } finally {
                        if (mLoadCache != null) {
                            synchronized (mLoadCache) {
                                mLoadCache.remove(url);
                            }
                        }
                        try {
                            if (in != null) {
                                in.close();
                            }
                            if (byts != null) {
                                byts.close();
                            }
                            if (bin != null) {
                                bin.close();
                            }
                        } catch (Exception e) {
                            callback.setImage(view, null, url);
                            e.printStackTrace();
                        }
                    }
                }
            }

            if (bitmap != null) {
                this.obtainMessage(513, bitmap).sendToTarget();
            } else {
                callback.setImage(view, null, url);
            }
        }

        public void handleMessage(Message msg) {
            if (msg.obj != null) {
                // A true isCache means loadStart already created mImageCache, so it is not null
                // here; the same bitmap is not stored twice.
                if (isCache) {
                    if (!mImageCache.containsKey(msg.obj)) {
                        mImageCache.put((Bitmap) msg.obj, url);
                    }
                }
                callback.setImage(view, (Bitmap) msg.obj, url);
            }
        }
    }


}
