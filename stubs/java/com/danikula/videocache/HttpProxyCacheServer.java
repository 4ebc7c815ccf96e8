// Stand-in for AndroidVideoCache (com.danikula:videocache): keeps downloaded copies of media URLs in a
// folder. No local proxy here: a URL not yet cached plays from the network while a copy is fetched.
package com.danikula.videocache;

import android.content.Context;

import com.danikula.videocache.file.FileNameGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpProxyCacheServer {

    private final File mCacheDir;
    private final long mMaxCacheSize;
    private final FileNameGenerator mNameGenerator;
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Set<String> mPending = Collections.synchronizedSet(new HashSet<String>());

    private HttpProxyCacheServer(Builder builder) {
        mCacheDir = builder.cacheDir;
        mMaxCacheSize = builder.maxCacheSize;
        mNameGenerator = builder.nameGenerator;
    }

    /**
     * The absolute path of the cached copy when it is complete; otherwise url itself, and the copy is
     * fetched in the background for next time.
     */
    public String getProxyUrl(final String url) {
        final File file = new File(mCacheDir, mNameGenerator.generate(url));
        if (file.isFile()) {
            file.setLastModified(System.currentTimeMillis());
            return file.getAbsolutePath();
        }
        if (mPending.add(url)) {
            mExecutor.execute(() -> {
                try {
                    fetch(url, file);
                } finally {
                    mPending.remove(url);
                }
            });
        }
        return url;
    }

    private void fetch(String url, File file) {
        File part = new File(file.getPath() + ".download");
        try {
            mCacheDir.mkdirs();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                connection.disconnect();
            }
            if (part.renameTo(file)) {
                trim();
            }
        } catch (Exception e) {
            part.delete();
        }
    }

    /** Deletes the least recently used files until the folder fits in the maximum size. */
    private void trim() {
        File[] files = mCacheDir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        for (int i = 0; i < files.length && total > mMaxCacheSize; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }

    public static class Builder {
        private File cacheDir;
        private long maxCacheSize = 512 * 1024 * 1024;
        private FileNameGenerator nameGenerator = url -> Integer.toHexString(url.hashCode());

        public Builder(Context context) {
            cacheDir = new File(context.getCacheDir(), "video-cache");
        }

        public Builder cacheDirectory(File cacheDir) {
            this.cacheDir = cacheDir;
            return this;
        }

        /** In bytes. */
        public Builder maxCacheSize(long maxCacheSize) {
            this.maxCacheSize = maxCacheSize;
            return this;
        }

        public Builder fileNameGenerator(FileNameGenerator nameGenerator) {
            this.nameGenerator = nameGenerator;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(this);
        }
    }
}
