package com.solroro.thepalacemuseumdaily.utils;

/**
 * The kind of a media file, told by its name's extension.
 */
public class MediaFile {

    /** True when the path or URL names a GIF file (its extension is "gif", in any case). */
    public static boolean isGifFileType(String path) {
        return path != null && path.regionMatches(true, path.length() - 4, ".gif", 0, 4);
    }
}
