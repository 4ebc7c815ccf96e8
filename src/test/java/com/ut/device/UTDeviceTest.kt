/*
 * Checks that the device id is generated once, stored under key "u" in the "UTDevice" preferences,
 * and returned the same by both UTDevice classes. BFoundIt broadcasts replace the stored record
 * only if their server time is later. A record with time 5 followed by one with time 3 leaves
 * "newer" stored.
 */
package com.ut.device

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The device record is kept in preferences; of two records the one with the later server time stays. */
@RunWith(RobolectricTestRunner::class)
class UTDeviceTest {

    /**
     * Builds the "UT.FoundIT" broadcast: string extras e, s, d and u (the id) plus the long S, the
     * record's server time.
     */
    private fun found(u: String, serverTime: Long) = Intent("UT.FoundIT").putExtra("e", "1").putExtra("s", "2")
        .putExtra("d", "3").putExtra("u", u).putExtra("S", serverTime)

    @Test
    fun recordKeptAcrossStartsAndNewestServerTimeWins() {
        val app = RuntimeEnvironment.getApplication()
        // The id from the com.ta.utdid2 class must equal the one read from com.ut.device.UTDevice
        // below.
        val utdid = com.ta.utdid2.device.UTDevice.getUtdid(app)
        // "-" must not be returned, so a real id was made.
        assertNotEquals("-", utdid)
        assertEquals(utdid, app.getSharedPreferences("UTDevice", 0).getString("u", null))
        assertEquals(utdid, UTDevice.getUtdid(app))

        BFoundIt().onReceive(app, found("newer", 5))
        // The record that arrives later has the earlier server time, 3 against 5, so it must not
        // replace "newer".
        BFoundIt().onReceive(app, found("older", 3))
        assertEquals("newer", UTDevice.getUtdid(app))
        assertEquals("newer", app.getSharedPreferences("UTDevice", 0).getString("u", null))
    }
}
