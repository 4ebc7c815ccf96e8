// Stand-in for the leo618 zip library (com.leo618.zip): unpacks a zip file with java.util.zip on a
// background thread and reports to the callback on the main thread.
package com.leo618.zip;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Posts onStart, then on a new thread totals the entries' uncompressed sizes (unknown sizes count
 * as zero) and copies each entry under destDir. It posts onProgress each time the whole-number
 * percentage changes, and onFinish gets false if anything threw.
 */
public class ZipManager {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Extracts every entry of zipPath under destDir; progress counts uncompressed bytes. */
    public static void unzip(final String zipPath, final String destDir, final IZipCallback callback) {
        MAIN.post(callback::onStart);
        new Thread(() -> {
            boolean success = false;
            try (ZipFile zip = new ZipFile(zipPath)) {
                long total = 0;
                for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                    total += Math.max(0, e.nextElement().getSize());
                }
                long done = 0;
                int lastPercent = -1;
                byte[] buffer = new byte[8192];
                for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                    ZipEntry entry = e.nextElement();
                    File out = new File(destDir, entry.getName());
                    if (entry.isDirectory()) {
                        out.mkdirs();
                        continue;
                    }
                    out.getParentFile().mkdirs();
                    try (InputStream in = zip.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            os.write(buffer, 0, read);
                            done += read;
                            final int percent = total > 0 ? (int) Math.min(100, done * 100 / total) : 0;
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                MAIN.post(() -> callback.onProgress(percent));
                            }
                        }
                    }
                }
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            final boolean result = success;
            MAIN.post(() -> callback.onFinish(result));
        }).start();
    }
}
