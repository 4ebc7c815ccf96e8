/*
 * Loads six typefaces from the app's assets into static fields, so every view shares one instance
 * of each font per process.
 */
package com.solroro.thepalacemuseumdaily.common.utils;

import android.graphics.Typeface;

import com.solroro.thepalacemuseumdaily.App;

/**
 * 字体: the app's typefaces, loaded once from the assets.
 */
public class TypefaceUtil {

    /**
     * All six load together the first time any field of the class is touched, through
     * App.getInstance(), so the application instance must exist by then.
     */
    public static final Typeface TYPEFACE_FZ = load("FZ.ttf");
    public static final Typeface TYPEFACE_HWXH = load("HWXH.ttf");
    public static final Typeface TYPEFACE_HYXinRenWenSongW = load("HYXinRenWenSongW.ttf");
    public static final Typeface TYPEFACE_SourceHanSansCN_ExtraLight = load("SourceHanSansCN-ExtraLight.ttf");
    public static final Typeface TYPEFACE_SourceHanSansCN_Normal = load("SourceHanSansCN-Normal.ttf");
    public static final Typeface TYPEFACE_SourceHanSansCN_Regular = load("SourceHanSansCN-Regular.ttf");

    private static Typeface load(String asset) {
        return Typeface.createFromAsset(App.getInstance().getAssets(), asset);
    }
}
