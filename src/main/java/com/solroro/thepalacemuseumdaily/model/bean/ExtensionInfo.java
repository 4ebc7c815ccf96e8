package com.solroro.thepalacemuseumdaily.model.bean;

import java.io.Serializable;

/**
 * One extension of a day's entry (get_content_extension), field names matching the JSON keys.
 */
public class ExtensionInfo implements Serializable {

    public int type;                    //扩展类型，ExtensionView按它选择视图
    public String title;
    public String description;
    public String resourse;             //资源地址（下载后在本地播放或显示）
    public String thumb;                //缩略图
    public int is_horizontal_view;
    public int isDownloadable;          //1 可下载
}
