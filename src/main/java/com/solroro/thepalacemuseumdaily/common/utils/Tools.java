package com.solroro.thepalacemuseumdaily.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 工具类
 */
public class Tools {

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
}
