package com.solroro.thepalacemuseumdaily.common.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Lunar dates of the month grid against published almanac dates. */
public class LunarCalendarTest {

    private final LunarCalendar lc = new LunarCalendar();

    @Test
    public void knownDates() {
        // Spring Festival 2020-01-25, 2024-02-10; leap 2nd month of 2023 from 2023-03-22;
        // Mid-Autumn 2024-09-17; 10th month of 2018 from 2018-11-08 (new moon 00:02 Beijing time).
        assertEquals("正月", lc.getLunarDate(2020, 1, 25, true));
        assertEquals("腊月三十", lc.getLunarDate(2020, 1, 24, false));
        assertEquals("正月", lc.getLunarDate(2024, 2, 10, true));
        assertEquals("闰二月", lc.getLunarDate(2023, 3, 22, true));
        assertEquals("二月三十", lc.getLunarDate(2023, 3, 21, false));
        assertEquals("十五", lc.getLunarDate(2024, 9, 17, true));
        assertEquals("九月三十", lc.getLunarDate(2018, 11, 7, false));
        assertEquals("十月", lc.getLunarDate(2018, 11, 8, true));
        // Month 0 is the December before (the grid's leading days in January): 2019-12-26 is 腊月初一.
        assertEquals("腊月", lc.getLunarDate(2020, 0, 26, true));
    }

    @Test
    public void monthGrid() {
        SpecialCalendar sc = new SpecialCalendar();
        // 2024-02 has 29 days and starts on a Thursday (3 days after Monday); December has 31.
        assertEquals(29, sc.getDaysOfMonth(sc.isLeapYear(2024), 2));
        assertEquals(28, sc.getDaysOfMonth(sc.isLeapYear(1900), 2));
        assertEquals(3, sc.getWeekdayOfMonth(2024, 2));
        assertEquals(31, sc.getDaysOfMonth(false, 0));
    }
}
