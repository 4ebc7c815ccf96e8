/*
 * Serializable record for one dated content item. Positions, sizes, scale and flags such as
 * use_local_res and available are kept as strings, so readers must parse them. The last four
 * fields are typed values that start as 0 or false.
 */
package com.solroro.thepalacemuseumdaily.common.data.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class MainData implements Serializable {
    /**
     * Must stay fixed so stored instances remain readable.
     */
    private static final long serialVersionUID = 8024954558954943274L;
    public String id;
    public String content_date;
    public String type;
    public String title;
    public String sub_title;
    public String content_name;
    public String content_image;
    public String cover_image;
    public String content_effect_zip;
    /**
     * Effect rectangle as x, y, width and height strings, parsed by whoever draws it.
     */
    public String content_effect_x;
    public String content_effect_y;
    public String content_effect_w;
    public String content_effect_h;
    public String cover_effect_zip;
    /**
     * Serialized together with the record, which is why Tips implements Serializable.
     */
    public ArrayList<Tips> tips;
    public String use_local_res;
    public String available;
    public String content_init_x;
    public String content_init_y;
    public String content_init_scale;
    public String content_year;
    public String solar_term;
    public String content_share_name;
    public String content_share_image;

    /**
     * Integer flag that defaults to 0.
     */
    public int collected = 0;
    public boolean isDownloaded = false;
    // 封面图片是否加载完成
    public boolean mCoverCompleted = false;
    public boolean isSelected = false;
}
