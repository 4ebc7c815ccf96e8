/*
 * Holds the list-page and detail-page display data of one exhibition, with logo sizes and offsets
 * as ints. It derives an alternate detail logo path by inserting _new before the file extension.
 */
package com.solroro.thepalacemuseumdaily.model.bean;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 特展资源信息
 */
public class ExhibitionSimple implements Serializable {

    public String id;                   //特展id

    public String list_image;           //特展列表版头
    public String list_title;           //特展列表里标题
    public String list_subtitle;        //特展列表里副标题
    public String list_logo_image;      //特展列表里logo
    public int list_logo_width;         //特展列表里logo宽度
    public int list_logo_height;        //特展列表里logo高度
    public int list_logo_top;           //特展列表里logo距离特展背景top的像素
    public int list_logo_left;          //特展列表里logo距离特展背景left的像素

    public String detail_image;         //特展详情页版头
    public String detail_title;         //特展详情页里标题
    public String detail_subtitle;      //特展详情页里副标题
    public String detail_note;          //如果特展有开始或结束时间，详情页里会显示
    public String detail_logo_image;    //特展详情页里logo
    public int detail_logo_width;       //特展详情页里logo宽度
    public int detail_logo_height;      //特展详情页里logo高度
    public int detail_logo_top;         //特展详情页里logo距离特展背景top的像素
    public int detail_logo_right;       //特展详情页里logo距离特展背景right的像素

    //特展展出类型
    public int exhibition_type;


    /**
     * Inserts _new before the last dot, so logo.png becomes logo_new.png. A null or empty value, a
     * value with no dot, or one whose only dot is at index 0 is returned unchanged.
     */
    public String getDetailLoogImage() {
        if (!TextUtils.isEmpty(detail_logo_image)) {
            int index = detail_logo_image.lastIndexOf('.');
            if (index > 0) {
                return detail_logo_image.substring(0, index) + "_new" + detail_logo_image.substring(index);
            }
        }

        return detail_logo_image;
    }
}
