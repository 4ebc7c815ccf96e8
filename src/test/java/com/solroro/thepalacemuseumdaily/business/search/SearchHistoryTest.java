/*
 * Checks SearchHistoryManager's keyword history. It keeps ten keywords, newest first, and moves a
 * repeated keyword to the front without a duplicate. The list is stored oldest first as one
 * space-joined string under searchHistoryKeywords, and clearing leaves an empty list and an empty
 * stored string.
 */
package com.solroro.thepalacemuseumdaily.business.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evlalor.common.manager.SharePreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SearchHistoryTest {

    @Test
    public void keepsTheTenNewestARepeatMovesToTheFrontAndClearEmptiesIt() {
        SearchHistoryManager history = SearchHistoryManager.get();
        history.clearHistory();
        // Eleven keywords exceed the limit of ten, so k1 drops out; repeating k5 then moves it to
        // the front, leaving k4 down to k2 at the end.
        for (int i = 1; i <= 11; i++) {
            history.appendSearchKeywords("k" + i);
        }
        history.appendSearchKeywords("k5");
        assertEquals(Arrays.asList("k5", "k11", "k10", "k9", "k8", "k7", "k6", "k4", "k3", "k2"), history.getSearchHistory());
        // stored oldest first, as the manager reads it back
        assertEquals("k2 k3 k4 k6 k7 k8 k9 k10 k11 k5", SharePreferenceManager.get("searchHistoryKeywords", null));

        history.clearHistory();
        assertTrue(history.getSearchHistory().isEmpty());
        assertEquals("", SharePreferenceManager.get("searchHistoryKeywords", null));
    }
}
