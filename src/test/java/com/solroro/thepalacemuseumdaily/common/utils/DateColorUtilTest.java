package com.solroro.thepalacemuseumdaily.common.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The day colour follows the season's solar term, on the almanac's dates. */
public class DateColorUtilTest {

    @Test
    public void colourChangesOnTheSolarTerm() {
        DateColorUtil.init();
        // 立秋 2021 fell on 2021-08-07; 立春 2024 on 2024-02-04.
        assertEquals(0x88F0966F, DateColorUtil.getDateColor("2021-08-06"));
        assertEquals(0x88F3C77B, DateColorUtil.getDateColor("2021-08-07"));
        assertEquals(0x88A8CEEF, DateColorUtil.getDateColor("2024-02-03"));
        assertEquals(0x88A8E6BB, DateColorUtil.getDateColor("2024-02-04"));
    }
}
