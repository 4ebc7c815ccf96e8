/*
 * Maps a yyyy-MM-dd date to a translucent ARGB color taken from the latest season-start term on or
 * before that date. init() turns the fixed, ascending table of term dates into DateColor entries,
 * each with a parsed timestamp and the day gap to the previous entry. getDateColor scans those
 * entries in order. init() must run first, or getDateColor scans an empty list and returns only
 * the alpha bits. Both use DateUtil.getTimestamp, so a table date and a looked-up date for the
 * same day compare as equal.
 */
package com.solroro.thepalacemuseumdaily.common.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class DateColorUtil {


    /**
     * The four season-start terms; color is a 24-bit RGB value with no alpha, which getDateColor
     * adds.
     */
    private enum SolarTerms {
        LI_CHUN("立春",0xA8E6BB),
        LI_XIA("立夏",0xF0966F),
        LI_QIU("立秋",0xF3C77B),
        LI_DONG("立冬",0xA8CEEF);

        private final String name;
        private final int color;
        SolarTerms(String name, int color) {
            this.name = name;
            this.color = color;
        }
    }

    /**
     * One row of the source table, pairing a date string with its term; read only by init().
     */
    private static class DateSolarTerms {
        private String date;
        private SolarTerms solarTerms;
        DateSolarTerms(String d, SolarTerms s) {
            date = d;
            solarTerms = s;
        }
    }

    /**
     * Entry built by init(): timestamp is the parsed date in milliseconds, and dayCount is the
     * whole days since the preceding entry, or 0 for the first.
     */
    private static class DateColor {
        private String date;
        private long timestamp;
        private long dayCount;
        private SolarTerms solarTerms;
    }

    /**
     * 86,400,000 ms; dividing a timestamp difference by it yields whole days and drops any
     * remainder.
     */
    private static final long HOUR_24_TIME = 24 * 60 * 60 * 1000L;
    /**
     * Filled by init() and read by getDateColor; its order follows sDateSolarTermsList.
     */
    private static final List<DateColor> sDateColorList = new ArrayList<>();
    /**
     * Must stay sorted by ascending date, because getDateColor stops at the first entry later than
     * the looked-up date and takes the color of the entry before it. Within each year the terms
     * run LI_CHUN, LI_XIA, LI_QIU, LI_DONG.
     */
    private static final DateSolarTerms[] sDateSolarTermsList = new DateSolarTerms[] {
            new DateSolarTerms("2015-02-04", SolarTerms.LI_CHUN),
            new DateSolarTerms("2015-05-06", SolarTerms.LI_XIA),
            new DateSolarTerms("2015-08-08", SolarTerms.LI_QIU),
            new DateSolarTerms("2015-11-08", SolarTerms.LI_DONG),
            new DateSolarTerms("2016-02-04", SolarTerms.LI_CHUN),
            new DateSolarTerms("2016-05-05", SolarTerms.LI_XIA),
            new DateSolarTerms("2016-08-07", SolarTerms.LI_QIU),
            new DateSolarTerms("2016-11-07", SolarTerms.LI_DONG),
            new DateSolarTerms("2017-02-03", SolarTerms.LI_CHUN),
            new DateSolarTerms("2017-05-05", SolarTerms.LI_XIA),
            new DateSolarTerms("2017-08-07", SolarTerms.LI_QIU),
            new DateSolarTerms("2017-11-07", SolarTerms.LI_DONG),
            new DateSolarTerms("2018-02-04", SolarTerms.LI_CHUN),
            new DateSolarTerms("2018-05-05", SolarTerms.LI_XIA),
            new DateSolarTerms("2018-08-07", SolarTerms.LI_QIU),
            new DateSolarTerms("2018-11-07", SolarTerms.LI_DONG),
            new DateSolarTerms("2019-02-04", SolarTerms.LI_CHUN),
            new DateSolarTerms("2019-05-06", SolarTerms.LI_XIA),
            new DateSolarTerms("2019-08-08", SolarTerms.LI_QIU),
            new DateSolarTerms("2019-11-08", SolarTerms.LI_DONG),
            new DateSolarTerms("2020-02-04", SolarTerms.LI_CHUN),
            new DateSolarTerms("2020-05-05", SolarTerms.LI_XIA),
            new DateSolarTerms("2020-08-07", SolarTerms.LI_QIU),
            new DateSolarTerms("2020-11-07", SolarTerms.LI_DONG),
            new DateSolarTerms("2021-02-03", SolarTerms.LI_CHUN),
            new DateSolarTerms("2021-05-05", SolarTerms.LI_XIA),
            new DateSolarTerms("2021-08-07", SolarTerms.LI_QIU),
            new DateSolarTerms("2021-11-07", SolarTerms.LI_DONG),
            new DateSolarTerms("2022-02-04", SolarTerms.LI_CHUN),
            new DateSolarTerms("2022-05-05", SolarTerms.LI_XIA),
            new DateSolarTerms("2022-08-07", SolarTerms.LI_QIU),
            new DateSolarTerms("2022-11-07", SolarTerms.LI_DONG),
            new DateSolarTerms("2023-02-04", SolarTerms.LI_CHUN),
            new DateSolarTerms("2023-05-06", SolarTerms.LI_XIA),
            new DateSolarTerms("2023-08-08", SolarTerms.LI_QIU),
            new DateSolarTerms("2023-11-08", SolarTerms.LI_DONG),
            new DateSolarTerms("2024-02-04", SolarTerms.LI_CHUN),
            new DateSolarTerms("2024-05-05", SolarTerms.LI_XIA),
            new DateSolarTerms("2024-08-07", SolarTerms.LI_QIU),
            new DateSolarTerms("2024-11-07", SolarTerms.LI_DONG),
            new DateSolarTerms("2025-02-03", SolarTerms.LI_CHUN),
            new DateSolarTerms("2025-05-05", SolarTerms.LI_XIA),
            new DateSolarTerms("2025-08-07", SolarTerms.LI_QIU),
            new DateSolarTerms("2025-11-07", SolarTerms.LI_DONG),
            new DateSolarTerms("2026-02-04", SolarTerms.LI_CHUN),
            new DateSolarTerms("2026-05-05", SolarTerms.LI_XIA),
            new DateSolarTerms("2026-08-07", SolarTerms.LI_QIU),
            new DateSolarTerms("2026-11-07", SolarTerms.LI_DONG),
            new DateSolarTerms("2027-02-04", SolarTerms.LI_CHUN),
            new DateSolarTerms("2027-05-06", SolarTerms.LI_XIA),
            new DateSolarTerms("2027-08-08", SolarTerms.LI_QIU),
            new DateSolarTerms("2027-11-07", SolarTerms.LI_DONG),
            new DateSolarTerms("2028-02-04", SolarTerms.LI_CHUN),
            new DateSolarTerms("2028-05-05", SolarTerms.LI_XIA),
            new DateSolarTerms("2028-08-07", SolarTerms.LI_QIU),
            new DateSolarTerms("2028-11-07", SolarTerms.LI_DONG),
            new DateSolarTerms("2029-02-03", SolarTerms.LI_CHUN),
            new DateSolarTerms("2029-05-05", SolarTerms.LI_XIA),
            new DateSolarTerms("2029-08-07", SolarTerms.LI_QIU),
            new DateSolarTerms("2029-11-07", SolarTerms.LI_DONG),
            new DateSolarTerms("2030-02-04", SolarTerms.LI_CHUN),
            new DateSolarTerms("2030-05-05", SolarTerms.LI_XIA),
            new DateSolarTerms("2030-08-07", SolarTerms.LI_QIU),
            new DateSolarTerms("2030-11-07", SolarTerms.LI_DONG),
            new DateSolarTerms("2031-02-04", SolarTerms.LI_CHUN),
            new DateSolarTerms("2031-05-06", SolarTerms.LI_XIA),
            new DateSolarTerms("2031-08-08", SolarTerms.LI_QIU),
            new DateSolarTerms("2031-11-07", SolarTerms.LI_DONG),
            new DateSolarTerms("2032-02-04", SolarTerms.LI_CHUN),
            new DateSolarTerms("2032-05-05", SolarTerms.LI_XIA),
            new DateSolarTerms("2032-08-07", SolarTerms.LI_QIU),
            new DateSolarTerms("2032-11-07", SolarTerms.LI_DONG),
            new DateSolarTerms("2033-02-03", SolarTerms.LI_CHUN),
            new DateSolarTerms("2033-05-05", SolarTerms.LI_XIA),
            new DateSolarTerms("2033-08-07", SolarTerms.LI_QIU),
            new DateSolarTerms("2033-11-07", SolarTerms.LI_DONG),
            new DateSolarTerms("2034-02-04", SolarTerms.LI_CHUN),
            new DateSolarTerms("2034-05-05", SolarTerms.LI_XIA),
            new DateSolarTerms("2034-08-08", SolarTerms.LI_QIU),
            new DateSolarTerms("2034-11-07", SolarTerms.LI_DONG),
            new DateSolarTerms("2035-02-04", SolarTerms.LI_CHUN),
            new DateSolarTerms("2035-05-05", SolarTerms.LI_XIA),
            new DateSolarTerms("2035-08-07", SolarTerms.LI_QIU),
            new DateSolarTerms("2035-11-07", SolarTerms.LI_DONG),
            new DateSolarTerms("2036-02-04", SolarTerms.LI_CHUN),
            new DateSolarTerms("2036-05-05", SolarTerms.LI_XIA),
            new DateSolarTerms("2036-08-07", SolarTerms.LI_QIU),
            new DateSolarTerms("2036-11-07", SolarTerms.LI_DONG),
            new DateSolarTerms("2037-02-03", SolarTerms.LI_CHUN),
            new DateSolarTerms("2037-05-05", SolarTerms.LI_XIA),
            new DateSolarTerms("2037-08-07", SolarTerms.LI_QIU),
            new DateSolarTerms("2037-11-07", SolarTerms.LI_DONG),
            new DateSolarTerms("2038-02-04", SolarTerms.LI_CHUN),
            new DateSolarTerms("2038-05-05", SolarTerms.LI_XIA),
            new DateSolarTerms("2038-08-07", SolarTerms.LI_QIU),
            new DateSolarTerms("2038-11-07", SolarTerms.LI_DONG),
            new DateSolarTerms("2039-02-04", SolarTerms.LI_CHUN),
            new DateSolarTerms("2039-05-05", SolarTerms.LI_XIA),
            new DateSolarTerms("2039-08-07", SolarTerms.LI_QIU),
            new DateSolarTerms("2039-11-07", SolarTerms.LI_DONG),
            new DateSolarTerms("2040-02-04", SolarTerms.LI_CHUN),
            new DateSolarTerms("2040-05-05", SolarTerms.LI_XIA),
            new DateSolarTerms("2040-08-07", SolarTerms.LI_QIU),
            new DateSolarTerms("2040-11-07", SolarTerms.LI_DONG),
            new DateSolarTerms("2041-02-03", SolarTerms.LI_CHUN),
            new DateSolarTerms("2041-05-05", SolarTerms.LI_XIA),
            new DateSolarTerms("2041-08-07", SolarTerms.LI_QIU),
            new DateSolarTerms("2041-11-07", SolarTerms.LI_DONG),
            new DateSolarTerms("2042-02-04", SolarTerms.LI_CHUN),
            new DateSolarTerms("2042-05-05", SolarTerms.LI_XIA),
            new DateSolarTerms("2042-08-07", SolarTerms.LI_QIU),
            new DateSolarTerms("2042-11-07", SolarTerms.LI_DONG),
            new DateSolarTerms("2043-02-04", SolarTerms.LI_CHUN),
            new DateSolarTerms("2043-05-05", SolarTerms.LI_XIA),
            new DateSolarTerms("2043-08-07", SolarTerms.LI_QIU),
            new DateSolarTerms("2043-11-07", SolarTerms.LI_DONG),
            new DateSolarTerms("2044-02-04", SolarTerms.LI_CHUN),
            new DateSolarTerms("2044-05-05", SolarTerms.LI_XIA),
            new DateSolarTerms("2044-08-07", SolarTerms.LI_QIU),
            new DateSolarTerms("2044-11-07", SolarTerms.LI_DONG),
            new DateSolarTerms("2045-02-03", SolarTerms.LI_CHUN),
            new DateSolarTerms("2045-05-05", SolarTerms.LI_XIA),
            new DateSolarTerms("2045-08-07", SolarTerms.LI_QIU),
            new DateSolarTerms("2045-11-07", SolarTerms.LI_DONG),
            new DateSolarTerms("2046-02-04", SolarTerms.LI_CHUN),
            new DateSolarTerms("2046-05-05", SolarTerms.LI_XIA),
            new DateSolarTerms("2046-08-07", SolarTerms.LI_QIU),
            new DateSolarTerms("2046-11-07", SolarTerms.LI_DONG),
            new DateSolarTerms("2047-02-04", SolarTerms.LI_CHUN),
            new DateSolarTerms("2047-05-05", SolarTerms.LI_XIA),
            new DateSolarTerms("2047-08-07", SolarTerms.LI_QIU),
            new DateSolarTerms("2047-11-07", SolarTerms.LI_DONG),
            new DateSolarTerms("2048-02-04", SolarTerms.LI_CHUN),
            new DateSolarTerms("2048-05-05", SolarTerms.LI_XIA),
            new DateSolarTerms("2048-08-07", SolarTerms.LI_QIU),
            new DateSolarTerms("2048-11-07", SolarTerms.LI_DONG),
            new DateSolarTerms("2049-02-03", SolarTerms.LI_CHUN),
            new DateSolarTerms("2049-05-05", SolarTerms.LI_XIA),
            new DateSolarTerms("2049-08-07", SolarTerms.LI_QIU),
            new DateSolarTerms("2049-11-07", SolarTerms.LI_DONG),
            new DateSolarTerms("2050-02-03", SolarTerms.LI_CHUN),
            new DateSolarTerms("2050-05-05", SolarTerms.LI_XIA),
            new DateSolarTerms("2050-08-07", SolarTerms.LI_QIU),
            new DateSolarTerms("2050-11-07", SolarTerms.LI_DONG),
    };

    /**
     * Appends one entry per table row without clearing the list first, so each further call adds
     * another full copy after the existing entries.
     */
    public static void init() {
        DateColor prev = null;
        for (DateSolarTerms dtl : sDateSolarTermsList) {
            DateColor dc = new DateColor();
            dc.date = dtl.date;
            dc.solarTerms = dtl.solarTerms;
            dc.timestamp = DateUtil.getTimestamp(dtl.date);
            // Example: 2015-02-04 and 2015-05-06 are 91 days apart, so the second entry's dayCount
            // is 91 when no daylight-saving change falls between them; the first entry gets 0
            // because prev is null.
            dc.dayCount = prev == null ? 0 : (dc.timestamp - prev.timestamp) / HOUR_24_TIME;
            sDateColorList.add(dc);
            // Kept so the next row's day gap can be measured from this one.
            prev = dc;
        }
    }

    /**
     * Returns 0x88000000 ORed with the RGB of the latest term on or before the date; empty or
     * unparsable input returns plain 0x88000000.
     */
    public static int getDateColor(String date) {
        int color = 0;
        if (!TextUtils.isEmpty(date)) {
            long timestamp = DateUtil.getTimestamp(date);
            // A timestamp that is not positive, including getTimestamp's failure value 0, skips
            // the lookup and leaves color at 0.
            if (timestamp > 0) {
                DateColor prev = null;
                for (DateColor dc : sDateColorList) {
                    // An exact match on a term date takes that term's own color, e.g. 2015-05-06
                    // yields LI_XIA.
                    if (timestamp == dc.timestamp) {
                        color = dc.solarTerms.color;
                        break;
                    }
                    // This is the first entry later than the date, so the previous entry is the
                    // term in effect. Example: 2015-03-01 passes 2015-02-04 (prev = LI_CHUN) and
                    // stops at 2015-05-06, giving 0xA8E6BB.
                    if (timestamp < dc.timestamp) {
                        // Dates before the first table entry fall back to LI_DONG's color, the
                        // term that precedes LI_CHUN in each year's cycle.
                        color = prev == null ? SolarTerms.LI_DONG.color : prev.solarTerms.color;
                        break;
                    }
                    prev = dc;
                }
            }
        }
        // ORing sets the alpha to 0x88, about half opacity, e.g. 0xA8E6BB becomes 0x88A8E6BB.
        // Dates after the last table entry leave the loop without a break and arrive here with
        // color 0, giving translucent black.
        return 0x88000000 | color;
    }
}
