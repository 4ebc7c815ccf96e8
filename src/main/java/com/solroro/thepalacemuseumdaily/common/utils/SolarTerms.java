package com.solroro.thepalacemuseumdaily.common.utils;

import android.content.Context;

import com.solroro.thepalacemuseumdaily.App;

/**
 * 二十四节气: the 24 solar terms of a year in order, their names and the names of their images
 * (raw "&lt;rawName&gt;_black" / "&lt;rawName&gt;_gold" for the day number, drawable
 * "solar_terms_&lt;rawName&gt;" for the share card).
 */
public enum SolarTerms {
    XIAO_HAN("小寒", "xiaohan"),
    DA_HAN("大寒", "dahan"),
    LI_CHUN("立春", "lichun"),
    YU_SHUI("雨水", "yushui"),
    JING_ZHE("惊蛰", "jingzhe"),
    CHUN_FEN("春分", "chunfen"),
    QING_MING("清明", "qingming"),
    GU_YU("谷雨", "guyu"),
    LI_XIA("立夏", "lixia"),
    XIAO_MAN("小满", "xiaoman"),
    MANG_ZHONG("芒种", "mangzhong"),
    XIA_ZHI("夏至", "xiazhi"),
    XIAO_SHU("小暑", "xiaoshu"),
    DA_SHU("大暑", "dashu"),
    LI_QIU("立秋", "liqiu"),
    CHU_SHU("处暑", "chushu"),
    BAI_LU("白露", "bailu"),
    QIU_FEN("秋分", "qiufen"),
    HAN_LU("寒露", "hanlu"),
    SHUANG_JIANG("霜降", "shuangjiang"),
    LI_DONG("立冬", "lidong"),
    XIAO_XUE("小雪", "xiaoxue"),
    DA_XUE("大雪", "daxue"),
    DONG_ZHI("冬至", "dongzhi");

    public final String name;
    public final String rawName;

    SolarTerms(String name, String rawName) {
        this.name = name;
        this.rawName = rawName;
    }

    public static SolarTerms getByName(String name) {
        if (name != null) {
            for (SolarTerms st : values()) {
                if (st.name.equals(name.trim())) return st;
            }
        }
        return null;
    }

    /** The base name of the term's images, or null for a name that is no solar term. */
    public static String getSolarTermsRawName(String name) {
        SolarTerms st = getByName(name);
        return st == null ? null : st.rawName;
    }

    /** The share card's image of the term; transparent for a name that is no solar term. */
    public static int getSolaTermsResByName(String name) {
        String rawName = getSolarTermsRawName(name);
        if (rawName == null) return android.R.color.transparent;
        Context context = App.getInstance();
        int id = context.getResources().getIdentifier("solar_terms_" + rawName, "drawable", context.getPackageName());
        return id == 0 ? android.R.color.transparent : id;
    }
}
