/*
 * Parses and formats yyyy-MM-dd dates with one shared SimpleDateFormat in the default time zone,
 * and maps failures to 0.
 */
package com.solroro.thepalacemuseumdaily.common.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    private static final SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    public static long getTimestamp(String date) {
        long timestamp = 0L;
        // Null, empty or unparsable input yields 0, which callers treat as having no date.
        if (!TextUtils.isEmpty(date)) {
            try {
                timestamp = sDateFormat.parse(date).getTime();
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
        return timestamp;
    }

    public static String formatDate(Date date) {
        return sDateFormat.format(date);
    }
}
