package com.solroro.thepalacemuseumdaily.common.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.Display;

import com.evlalor.common.manager.SharePreferenceManager;
import com.solroro.thepalacemuseumdaily.from20221129.CommonHelpKt;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 工具类
 */
public class Tools {

    /**
     * The MD5 of text as 32 lower-case hex digits: the file name of a URL's cached copy.
     */
    public static String getMD5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 日期 yyyy-MM-dd 转为笔记标题 yyyy年MM月dd日
     */
    public static String formatDate2(String date) {
        return convert(date, "yyyy-MM-dd", "yyyy年MM月dd日");
    }

    /**
     * 笔记标题 yyyy年MM月dd日 转回日期 yyyy-MM-dd
     */
    public static String formatDate3(String title) {
        return convert(title, "yyyy年MM月dd日", "yyyy-MM-dd");
    }

    private static String convert(String text, String from, String to) {
        try {
            return new SimpleDateFormat(to, Locale.CHINA).format(new SimpleDateFormat(from, Locale.CHINA).parse(text));
        } catch (ParseException | NullPointerException e) {
            return text;
        }
    }

    /** 日期 yyyy-MM-dd 转为时间戳(ms) */
    public static long dateToStamp(String date) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date).getTime();
    }

    /** 手机型号 */
    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static Display Display(Activity activity) {
        return activity == null ? null : activity.getWindowManager().getDefaultDisplay();
    }

    /** Keeps obj as JSON in the preferences under key. */
    public static void saveCache(Object obj, String key) {
        SharePreferenceManager.put(key, CommonHelpKt.getGson().toJson(obj));
        SharePreferenceManager.commit();
    }

    /** 清除缓存: empties the app's cache folders (downloads are removed by DownloadManager). */
    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static void deleteContents(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) deleteContents(f);
            f.delete();
        }
    }

    /** The id of the resource called name in the R class c (R.drawable.class ...), 0 if none. */
    public static int getResId(String name, Context context, Class<?> c) {
        return context.getResources().getIdentifier(name, c.getSimpleName(), context.getPackageName());
    }

    /** The image file decoded at 1/inSampleSize of its size. */
    public static Bitmap getBitmap(String path, int inSampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = Math.max(1, inSampleSize);
        return BitmapFactory.decodeFile(path, options);
    }

    /** A preview of the image file, decoded down to about 480x800. */
    public static Bitmap getSmallBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= 480 && options.outHeight / (sample * 2) >= 800) {
            sample *= 2;
        }
        return getBitmap(path, sample);
    }

    /** The bitmap as PNG bytes (for share thumbnails); recycles it when needRecycle. */
    public static byte[] bitmapBytes(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (needRecycle) {
            bmp.recycle();
        }
        return out.toByteArray();
    }

    /** The bitmap with its corners rounded by pixels. */
    public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
}
