/*
 * Names the app's cache categories, each a subdirectory of App.getRootDirPath() with a 50 MB
 * limit, and maps urls to files inside them. getPath creates directories on demand, fileList walks
 * them recursively, clear empties one category and checkSize trims every category to its limit,
 * keeping the newest files. BitmapWorkerTask reads and writes image files at paths from
 * IMAGE.getLocalImgPath.
 */
package com.solroro.thepalacemuseumdaily.utils;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.solroro.thepalacemuseumdaily.App;
import com.solroro.thepalacemuseumdaily.common.utils.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public enum LocalCache {

    COLLECT_CONTENT("collect_content", 50 * 1024 * 1024),
    COLLECT_COVER("collect_cover", 50 * 1024 * 1024),
    COLLECT_SHARE("collect_share", 50 * 1024 * 1024),
    IMAGE("image", 50 * 1024 * 1024),
    SOUND("sound", 50 * 1024 * 1024);

    /**
     * Root directory shared by all constants, resolved once by getDir and reused.
     */
    private static File DIR = null;
    private String path;
    private long maxSize;

    private LocalCache(String path, long maxSize) {
        this.path = path;
        this.maxSize = maxSize;
    }

    public File getPath() {
        File file = new File(getDir(), path);
        if (!file.exists()) {
            file.mkdirs();
        }

        return file;
    }

    /**
     * Joins this constant's directory, created if absent, with the Tools.getMD5 string of the url,
     * so each url gets one file name per category.
     */
    public String getLocalImgPath(String url) {

        if (DIR == null) {
            getDir();
        }

        return new StringBuilder().append(getPath().getAbsolutePath()).append("/").append(Tools.getMD5(url)).toString();
    }

    public void clear() {
        List<File> list = fileList(getPath());
        for (File f : list) {
            f.delete();
        }
    }

    public static long checkSize() {
        long size = 0;
        for (LocalCache cache : LocalCache.values()) {

            // Lists only this cache's own directory, with its own running size.
            long cacheSize = 0;
            List<File> list = fileList(cache.getPath());

            // newest files first
            Collections.sort(list, new Comparator<File>() {
                public int compare(File arg0, File arg1) {
                    return Long.compare(arg1.lastModified(), arg0.lastModified());
                }
            });

            for (File f : list) {
                // The test comes before adding, so the file that crosses maxSize is kept and only
                // later ones are deleted: with a 50 MB limit and files of 30, 30 and 10 MB, newest
                // first, the first two are kept (60 MB) and the 10 MB file is removed.
                if (cacheSize <= cache.maxSize) {
                    cacheSize += f.length();
                } else {
                    f.delete();
                }
            }
            size += cacheSize;
        }

        // Total bytes kept across all categories after trimming.
        return size;
    }

    private static File getDir() {
        if (DIR != null) {
            return DIR;
        }
        DIR = new File(App.getRootDirPath());
        if (!DIR.exists()) {
            DIR.mkdirs();
        }
        return DIR;
    }

    /**
     * Gives an empty list for a null directory or one lacking read or write permission; a plain
     * file yields just itself, and nested directories are flattened into the result.
     */
    private static List<File> fileList(File dir) {
        List<File> list = new ArrayList<File>();

        if (dir == null || !dir.canWrite() || !dir.canRead()) {
            return list;
        }

        if (dir.isFile()) {
            list.add(dir);
            return list;
        } else {
            String[] names = dir.list();
            for (String name : names) {
                File subFile = new File(dir, name);
                if (subFile.isFile()) {
                    list.add(subFile);
                } else {
                    List<File> subList = fileList(subFile);
                    list.addAll(subList);
                }
            }
        }

        return list;
    }


	/**
	 * Always checks the IMAGE file for url, whichever constant it is called on, and returns it
	 * only when a bounds-only decode reports positive width and height, without decoding pixels;
	 * otherwise null.
	 */
	public File loadLocalCache(String url) {
		if (!TextUtils.isEmpty(url)) {
			File file = new File(LocalCache.IMAGE.getLocalImgPath(url));
			if (file.exists() && file.canRead()) {
				try {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
					
					if(opts.outHeight > 0 && opts.outWidth > 0)
					return file;
					
				} catch (OutOfMemoryError er) {
					er.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}	
}
