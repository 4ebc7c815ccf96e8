package com.solroro.thepalacemuseumdaily.common.utils;

/**
 * 农历: the Chinese lunar date of a Gregorian date, computed from the astronomical new moons and
 * solar terms in China's time (UTC+8): a month starts on the day of a new moon, the month holding
 * the winter solstice is the 11th, and in a year of 13 months the first month without a
 * principal solar term is the leap month.
 */
public class LunarCalendar {

    private static final double TIME_ZONE = 8.0;
    private static final double SYNODIC_MONTH = 29.530588853;

    private static final String[] MONTH_NAMES = {"正月", "二月", "三月", "四月", "五月", "六月",
            "七月", "八月", "九月", "十月", "冬月", "腊月"};
    private static final String[] DAY_TENS = {"初", "十", "廿", "三"};
    private static final String[] DAY_UNITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    /** The lunar date found by the last convert: year, month (1-12), day (1-30), leap month or not. */
    private int lunarYear;
    private int lunarMonth;
    private int lunarDay;
    private boolean leapMonth;

    /**
     * The lunar text of a day in the month grid (month 1-12; 0 is the December before): the day
     * (初二, 十五, 廿三 ...) or, on the first day of a lunar month, the month (正月, 闰四月 ...).
     * With isDay false: the month and the day (正月初一).
     */
    public String getLunarDate(int year, int month, int day, boolean isDay) {
        if (month < 1) {
            year--;
            month += 12;
        } else if (month > 12) {
            year++;
            month -= 12;
        }
        convert(year, month, day);
        String monthName = (leapMonth ? "闰" : "") + MONTH_NAMES[lunarMonth - 1];
        if (!isDay) {
            return monthName + dayName(lunarDay);
        }
        return lunarDay == 1 ? monthName : dayName(lunarDay);
    }

    public int getLunarYear() {
        return lunarYear;
    }

    public int getLunarMonth() {
        return lunarMonth;
    }

    public int getLunarDay() {
        return lunarDay;
    }

    public boolean isLeapMonth() {
        return leapMonth;
    }

    static String dayName(int day) {
        if (day == 10) return "初十";
        if (day == 20) return "二十";
        if (day == 30) return "三十";
        return DAY_TENS[day / 10] + DAY_UNITS[(day - 1) % 10];
    }

    /** Converts the Gregorian date (month 1-12) into the lunar fields. */
    public void convert(int year, int month, int day) {
        int dayNumber = julianDay(year, month, day);
        int k = (int) Math.floor((dayNumber - 2415021.076998695) / SYNODIC_MONTH);
        // The estimate of k may be off by one either way: take the last new moon on or before the day.
        while (newMoonDay(k + 1) <= dayNumber) {
            k++;
        }
        while (newMoonDay(k) > dayNumber) {
            k--;
        }
        int monthStart = newMoonDay(k);
        int a11 = month11(year);
        int b11 = a11;
        int ly;
        if (a11 >= monthStart) {
            ly = year;
            a11 = month11(year - 1);
        } else {
            ly = year + 1;
            b11 = month11(year + 1);
        }
        int diff = (int) Math.floor((monthStart - a11) / 29.0);
        boolean leap = false;
        int lm = diff + 11;
        if (b11 - a11 > 365) {
            int leapDiff = leapMonthOffset(a11);
            if (diff >= leapDiff) {
                lm = diff + 10;
                leap = diff == leapDiff;
            }
        }
        if (lm > 12) {
            lm -= 12;
        }
        if (lm >= 11 && diff < 4) {
            ly -= 1;
        }
        lunarYear = ly;
        lunarMonth = lm;
        lunarDay = dayNumber - monthStart + 1;
        leapMonth = leap;
    }

    /** Julian day number of a Gregorian date. */
    static int julianDay(int year, int month, int day) {
        int a = (14 - month) / 12;
        int y = year + 4800 - a;
        int m = month + 12 * a - 3;
        return day + (153 * m + 2) / 5 + 365 * y + y / 4 - y / 100 + y / 400 - 32045;
    }

    /** Time (Julian day, UT) of the k-th new moon after the one of 1900-01-01 (Meeus). */
    static double newMoon(int k) {
        double t = k / 1236.85;
        double t2 = t * t;
        double t3 = t2 * t;
        double dr = Math.PI / 180;
        double jd1 = 2415020.75933 + 29.53058868 * k + 0.0001178 * t2 - 0.000000155 * t3;
        jd1 += 0.00033 * Math.sin((166.56 + 132.87 * t - 0.009173 * t2) * dr);
        double m = 359.2242 + 29.10535608 * k - 0.0000333 * t2 - 0.00000347 * t3;
        double mpr = 306.0253 + 385.81691806 * k + 0.0107306 * t2 + 0.00001236 * t3;
        double f = 21.2964 + 390.67050646 * k - 0.0016528 * t2 - 0.00000239 * t3;
        double c1 = (0.1734 - 0.000393 * t) * Math.sin(m * dr) + 0.0021 * Math.sin(2 * dr * m);
        c1 = c1 - 0.4068 * Math.sin(mpr * dr) + 0.0161 * Math.sin(dr * 2 * mpr);
        c1 = c1 - 0.0004 * Math.sin(dr * 3 * mpr);
        c1 = c1 + 0.0104 * Math.sin(dr * 2 * f) - 0.0051 * Math.sin(dr * (m + mpr));
        c1 = c1 - 0.0074 * Math.sin(dr * (m - mpr)) + 0.0004 * Math.sin(dr * (2 * f + m));
        c1 = c1 - 0.0004 * Math.sin(dr * (2 * f - m)) - 0.0006 * Math.sin(dr * (2 * f + mpr));
        c1 = c1 + 0.0010 * Math.sin(dr * (2 * f - mpr)) + 0.0005 * Math.sin(dr * (2 * mpr + m));
        double deltaT;
        if (t < -11) {
            deltaT = 0.001 + 0.000839 * t + 0.0002261 * t2 - 0.00000845 * t3 - 0.000000081 * t * t3;
        } else {
            deltaT = -0.000278 + 0.000265 * t + 0.000262 * t2;
        }
        return jd1 + c1 - deltaT;
    }

    /** Apparent longitude of the sun (radians, 0..2PI) at Julian day jdn (Meeus, low accuracy). */
    static double sunLongitude(double jdn) {
        double t = (jdn - 2451545.0) / 36525;
        double t2 = t * t;
        double dr = Math.PI / 180;
        double m = 357.52910 + 35999.05030 * t - 0.0001559 * t2 - 0.00000048 * t * t2;
        double l0 = 280.46645 + 36000.76983 * t + 0.0003032 * t2;
        double dl = (1.914600 - 0.004817 * t - 0.000014 * t2) * Math.sin(dr * m);
        dl += (0.019993 - 0.000101 * t) * Math.sin(dr * 2 * m) + 0.000290 * Math.sin(dr * 3 * m);
        double omega = 125.04 - 1934.136 * t;
        double l = (l0 + dl - 0.00569 - 0.00478 * Math.sin(omega * dr)) * dr;
        l = l - Math.PI * 2 * Math.floor(l / (Math.PI * 2));
        return l;
    }

    /** Local (UTC+8) day number of the k-th new moon. */
    static int newMoonDay(int k) {
        return (int) Math.floor(newMoon(k) + 0.5 + TIME_ZONE / 24);
    }

    /** The 30-degree sector (0-11) of the sun's longitude at the local midnight starting the day. */
    static int sunSector(int dayNumber) {
        return (int) Math.floor(sunLongitude(dayNumber - 0.5 - TIME_ZONE / 24) / Math.PI * 6);
    }

    /** Day number of the start of the 11th lunar month (the month of the winter solstice) of year. */
    static int month11(int year) {
        int off = julianDay(year, 12, 31) - 2415021;
        int k = (int) Math.floor(off / SYNODIC_MONTH);
        int nm = newMoonDay(k);
        if (sunSector(nm) >= 9) {
            nm = newMoonDay(k - 1);
        }
        return nm;
    }

    /** Months after the 11th month starting at a11 to the leap month: the first with no principal term. */
    static int leapMonthOffset(int a11) {
        int k = (int) Math.floor((a11 - 2415021.076998695) / SYNODIC_MONTH + 0.5);
        int last;
        int i = 1;
        int arc = sunSector(newMoonDay(k + i));
        do {
            last = arc;
            i++;
            arc = sunSector(newMoonDay(k + i));
        } while (arc != last && i < 14);
        return i - 1;
    }
}
