/*
 * Describes one daily entry whose image names, effect placement and initial zoom values are held
 * as strings, and turns them into local file paths, a file Uri and float geometry. Image names are
 * resolved through App.getLocalImgPath. The init_* strings are parsed with Float.valueOf on each
 * call, so a null or non-numeric value throws. The two cover getters share mCoverImageShowUrl, so
 * the one called last affects what the other returns.
 */
package com.solroro.thepalacemuseumdaily.model.bean;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.evlalor.common.manager.SharePreferenceManager;
import com.solroro.thepalacemuseumdaily.App;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class MainData implements Serializable {
    private static final long serialVersionUID = 8024954558954943274L;
    public String id;
    public String title;// 原題 原图
    public String sub_title;// 看点 标题
    public String content_image;// 放大的图
    public String cover_image;// 封面图 高分辨率，中景
    public String thumb_image;// 缩略图
    public String content_share_image;// 分享图
    public String content_share_name;// 分享文字
    public String content_name;// 文字描述
    public String content_effect_zip;// 特效文件 图层
    public String content_effect_x;// 特效位置 及大小
    public String content_effect_y;
    public String content_effect_w;
    public String content_effect_h;
    public String content_init_scale;// 初始放大
    public String content_init_x;
    public String content_init_y;

    public String cover_effect_zip;// 特效文件
    public String content_date;
    public String content_year;
    public String solar_term;
    public String tsch;
    public String wuhou_home;
    public ArrayList<Tips> tips;
    public String use_local_res;
    public String available;
    public String audioUrl;
    public String type;// 1 为正常需要使用中景带开头信息的
    public int collected = 0;
    public int isHorizontalView;
    public boolean isSelected = false;
    /**
     * Transient, so decoded frames are dropped when the object is serialized and come back as
     * null.
     */
    public transient ArrayList<Drawable> gifList;
    public int color1;

    public String getContentImageFilePath() {
        return App.getLocalImgPath(content_image);
    }

    public Uri getContentUri() {
        File file = new File(App.getLocalImgPath(content_image));
        return Uri.fromFile(file);
    }

    public float getContent_init_scale() {
        return Float.valueOf(content_init_scale);
    }

    public float getContent_init_x() {
        return Float.valueOf(content_init_x);
    }

    public float getContent_init_y() {
        return Float.valueOf(content_init_y);
    }

    /**
     * Multiplies the stored initial zoom by a screen factor. Without a real image size the factor
     * is screen width over 1242. With a real size it is the larger of that and screen height over
     * the image height at 1242 width. E.g. a 1080x2340 screen and a 1242x2208 image give
     * targetHeight 2208 and max(0.87, 1.06) = 1.06.
     */
    public float getInitScale(int screenWidth, int screenHeight, int realWidth, int realHeight) {
        float baseScale = Float.valueOf(content_init_scale);

        float scale = screenWidth * 1f / 1242;
        if (realWidth > 0 && realHeight > 0) {
            int targetHeight = (int) (1242f * realHeight / realWidth);
            scale = Math.max(screenWidth * 1f / 1242, screenHeight * 1f / targetHeight);
        }
        return baseScale * scale;
    }

    public float[] getinitCenterXY() {
        float[] p = new float[2];
        float scale = getContent_init_scale();
        // 1242 / 2 and 2208 / 2 are integer divisions (621 and 1104), and the cast truncates the
        // result. For example, init_x 100 and scale 2 give 721 / 2 = 360.
        p[0] = (int) ((getContent_init_x() + 1242 / 2) / scale);
        p[1] = (int) ((getContent_init_y() + 2208 / 2) / scale);
        return p;
    }

    /**
     * Last chosen cover name, never cleared between calls. A _long name computed earlier is
     * returned again even after its conditions stop holding, until getCommonCoverImageShowUrl
     * resets it.
     */
    private String mCoverImageShowUrl;

    public String getCoverImageShowUrl() {
        if (!TextUtils.isEmpty(type) && type.equals("1")) {
            // 刘海屏使用加长封面图
            Boolean isNotch = SharePreferenceManager.get("is_notch", false);
            if (content_date != null) {
                // Plain string comparison, so dates are ordered lexicographically by their text.
                int cp = content_date.compareTo("2019-12-17");
                if (cp >= 0 && isNotch && !TextUtils.isEmpty(cover_image)) {
                    // Inserts _long before the last dot, so a.jpg becomes a_long.jpg. A name with
                    // no dot, or only a leading dot, keeps the plain cover.
                    int index = cover_image.lastIndexOf('.');
                    if (index > 0) {
                        mCoverImageShowUrl = cover_image.substring(0, index) + "_long" + cover_image.substring(index);
                    }
                }
            }
        }
        if (TextUtils.isEmpty(mCoverImageShowUrl)) {
            mCoverImageShowUrl = cover_image;
        }
        return mCoverImageShowUrl;
    }

    public String getCommonCoverImageShowUrl() {
        mCoverImageShowUrl = cover_image;
        return mCoverImageShowUrl;
    }

    public String getCoverImageFilePath() {
        return App.getLocalImgPath(getCoverImageShowUrl());
    }

    public String getCommonCoverImageFilePath() {
        return App.getLocalImgPath(getCommonCoverImageShowUrl());
    }

    public String getCover_effect_zip() {
        return cover_effect_zip;
    }

    public void setCover_effect_zip(String cover_effect_zip) {
        this.cover_effect_zip = cover_effect_zip;
    }
}
