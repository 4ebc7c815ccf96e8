package com.solroro.thepalacemuseumdaily.common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solroro.thepalacemuseumdaily.model.bean.VenuesBean;

import java.io.File;

/**
 * 尺寸换算 and the placing of the cover's frame animation.
 */
public class DisplayUtil {

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** dp to px with the system's density, for callers without a context: whole px for sizes. */
    public static int dp2px(int dpValue) {
        return (int) (dp2px((float) dpValue) + 0.5f);
    }

    /** dp to px with the system's density, unrounded for radii and positions. */
    public static float dp2px(float dpValue) {
        return dpValue * Resources.getSystem().getDisplayMetrics().density;
    }

    public static int sp2px(Context context, float spValue) {
        return (int) (spValue * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /**
     * 特殊动画: shows one frame of the cover effect and places the view over the cover.
     */
    public static void showCoverEffect(ImageView view, VenuesBean bean, File frame, float width, float height) {
        if (view == null || bean == null) return;
        view.setImageBitmap(BitmapFactory.decodeFile(frame.getPath()));
        showCoverEffect(view, bean, width, height);
    }

    /**
     * Places the view at the bean's InitRect. The rect is in the pixels of the cover, taken as
     * InitRectX + InitRectW by InitRectY + InitRectH, which is drawn centre-cropped on the
     * width x height screen as the cover is; the rect is scaled and shifted the same way.
     */
    public static void showCoverEffect(ImageView view, VenuesBean bean, float width, float height) {
        if (view == null || bean == null) return;
        int x = value(bean.getInitRectX());
        int y = value(bean.getInitRectY());
        int w = value(bean.getInitRectW());
        int h = value(bean.getInitRectH());
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (w <= 0 || h <= 0 || width <= 0 || height <= 0 || lp == null) return;
        float coverW = x + w;
        float coverH = y + h;
        float scale = Math.max(width / coverW, height / coverH);
        lp.width = Math.round(w * scale);
        lp.height = Math.round(h * scale);
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).leftMargin = Math.round((width - coverW * scale) / 2 + x * scale);
            ((ViewGroup.MarginLayoutParams) lp).topMargin = Math.round((height - coverH * scale) / 2 + y * scale);
        }
        view.setLayoutParams(lp);
    }

    private static int value(Integer i) {
        return i == null ? 0 : i;
    }
}
