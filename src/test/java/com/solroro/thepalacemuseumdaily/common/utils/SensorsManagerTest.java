/*
 * Loads the tracking data through SensorsManagerKt, checks that it holds five entries, then calls
 * each track function with every index the test lists. No assertion follows the calls, so the test
 * passes only if none of them throws.
 */
package com.solroro.thepalacemuseumdaily.common.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** sensors.json holds the five events, with a value for each index the screens track. */
@RunWith(RobolectricTestRunner.class)
public class SensorsManagerTest {

    @Test
    public void everyTrackedIndexIsInTheAsset() {
        assertEquals(5, SensorsManagerKt.getDataList().size());
        // track1 is called for indices 3 to 6, track2 for 0 to 3, and track3 for 0 to 2.
        for (int i = 3; i <= 6; i++) SensorsManagerKt.track1(i);
        for (int i : new int[]{0, 1, 2, 3}) SensorsManagerKt.track2(i, "1", "name");
        for (int i = 0; i <= 2; i++) SensorsManagerKt.track3(i, "1", "name");
        SensorsManagerKt.track4("1", "topic");
        SensorsManagerKt.track5(0, false, "网络异常", "key");
    }
}
