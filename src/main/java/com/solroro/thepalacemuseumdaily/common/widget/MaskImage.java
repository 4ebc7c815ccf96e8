/*
 * Loads a full-screen date mask picture and fits it to a target 480 pixels wide, whose height
 * follows the screen's aspect ratio minus the status bar. setDate picks a white or black drawable
 * by the hour of day and passes it to getBitmap. getBitmap first reads only the image bounds,
 * subsamples to roughly screen size, then center-crops and scales the result to the target size.
 * The target height is cached in a static field shared by getTargetHeight and getBitmap, so
 * whichever runs first computes it and both reuse it afterwards.
 */
package com.solroro.thepalacemuseumdaily.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.appcompat.widget.AppCompatImageView;

import com.evlalor.common.utils.AppInfo;
import com.solroro.thepalacemuseumdaily.App;
import com.solroro.thepalacemuseumdaily.R;
import com.solroro.thepalacemuseumdaily.common.utils.Tools;

import java.util.Calendar;

/**
 * @Description: 蒙板日期设置
 */

public class MaskImage extends AppCompatImageView {
    /**
     * Output width in pixels; the height is derived from it so the result keeps the screen's
     * proportions.
     */
    private static int mTargetWidth = 480;
    /**
     * Zero means not computed yet; e.g. a 1080x2340 screen with a 60-pixel status bar gives
     * 480*2280/1080 = 1013 with integer division.
     */
    private static int mTargetHeight;
    private static DisplayMetrics mDM;

    public MaskImage(Context context, AttributeSet attrs) {
        super(context, attrs);

    }


    /**
     * Builds a drawable name from the hour: 6:00 up to 19:59 uses the white set, any other hour
     * the black set, so date 15 at 21:00 resolves to date_black_15. Both decode errors and
     * out-of-memory are caught and reported with a toast instead of ending the app.
     */
    public void setDate(int date) {
        StringBuilder resId = new StringBuilder();
        int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (6 <= currentHour && currentHour < 20) {
            resId.append("date_white_");
        } else {
            resId.append("date_black_");
        }
        resId.append(date);

        try {
            setScaleType(ScaleType.CENTER_CROP);
            setImageBitmap(getBitmap(getContext(), Tools.getResId(resId.toString(), getContext(), (
                            R.drawable.class)),
                    Bitmap.Config.ARGB_8888));
        } catch (OutOfMemoryError oom) {
            MSToast.getInstance().show("内存溢出");
            oom.printStackTrace();
        } catch (Exception e) {
            MSToast.getInstance().show("内存溢出");
            e.printStackTrace();
        }

    }

    public static int getTargetWidth() {
        return mTargetWidth;
    }

    public static int getTargetHeight(Context context) {
        if (mTargetHeight == 0) {
            mDM = context.getResources().getDisplayMetrics();
            mTargetHeight = mTargetWidth * (mDM.heightPixels -
                    App.Companion.getStatusBarHeight()) / mDM.widthPixels;
        }
        return mTargetHeight;
    }

    public static Bitmap getBitmap(Context context, int resId, Bitmap.Config prefer) {
        if (mTargetHeight == 0) {
            mDM = context.getResources().getDisplayMetrics();
            mTargetHeight = mTargetWidth * (mDM.heightPixels -
                    App.Companion.getStatusBarHeight()) / mDM.widthPixels;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass decodes only the size into outWidth and outHeight, without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        if (null != prefer) {
            options.inPreferredConfig = prefer;
        } else {
            options.inPreferredConfig = Bitmap.Config.RGB_565;
        }
        BitmapFactory.decodeResource(context.getResources(), resId, options);

        // A zero size means the resource could not be read, so the caller gets null.
        if (options.outWidth == 0 || options.outHeight == 0) {
            return null;
        }
        // The sample factor is the smaller of the two image-to-screen ratios, truncated to int,
        // and any result below 2 decodes at full size; e.g. a 2160x3840 image on a 1080x1920
        // screen gives 2 and halves both sides.
        float floatSampleSize = Math.min(options.outWidth * 1.0f / AppInfo.SCREEN_WIDTH,
                options.outHeight * 1.0f / AppInfo.SCREEN_HEIGHT);
        options.inSampleSize = (int) floatSampleSize;
        options.inJustDecodeBounds = false;
        Bitmap newBitmap = null;
        try {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
            // After the real decode, outWidth and outHeight describe the decoded bitmap, so these
            // ratios say how many decoded pixels map to one target pixel on each axis.
            float heightFloat = options.outHeight * 1.0f / mTargetHeight;
            float widthFloat = options.outWidth * 1.0f / mTargetWidth;
            Matrix matrix = new Matrix();
            // The smaller ratio decides which axis fills exactly, and the other axis is cropped
            // evenly from both sides. E.g. a 1080x1920 bitmap with a 480x1013 target gives 1.895
            // by height and 2.25 by width. The full height is kept, about 909 pixels of width are
            // taken from x = 85, and the scale 1/1.895 brings the crop to roughly 480x1013.
            if (heightFloat < widthFloat) {
                float scale = 1 / heightFloat;
                matrix.postScale(scale, scale);
                int width = (int) (mTargetWidth * heightFloat);
                int height = (int) (mTargetHeight * heightFloat);
                newBitmap = Bitmap.createBitmap(bitmap, (options.outWidth - width) / 2, 0,
                        width, height, matrix, true);

            } else {
                float scale = 1 / widthFloat;
                matrix.postScale(scale, scale);
                int width = (int) (mTargetWidth * widthFloat);
                int height = (int) (mTargetHeight * widthFloat);
                // Here the width fits exactly and the extra height is cut evenly from top and
                // bottom.
                newBitmap = Bitmap.createBitmap(bitmap, 0, (options.outHeight - height) / 2,
                        width, height, matrix, true);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null when decoding or cropping threw.
        return newBitmap;
    }

}
