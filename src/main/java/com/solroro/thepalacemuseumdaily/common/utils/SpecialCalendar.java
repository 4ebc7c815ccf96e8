package com.solroro.thepalacemuseumdaily.common.utils;

import java.util.Calendar;

/**
 * 公历: leap years, days in a month, weekday of a month's first day.
 */
public class SpecialCalendar {

    public boolean isLeapYear(int year) {
        return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
    }

    /** Days of month 1-12; month 0 is the December before. */
    public int getDaysOfMonth(boolean isLeapyear, int month) {
        switch (month) {
            case 2:
                return isLeapyear ? 29 : 28;
            case 4:
            case 6:
            case 9:
            case 11:
                return 30;
            default:
                return 31;
        }
    }

    /** Weekday of the month's first day, counted from Monday (0) to Sunday (6), as the month grid starts. */
    public int getWeekdayOfMonth(int year, int month) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month - 1, 1);
        return (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7;
    }
}
