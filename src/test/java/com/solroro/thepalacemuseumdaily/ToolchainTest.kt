package com.solroro.thepalacemuseumdaily

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ToolchainTest {
    @Test
    fun appStartsWithSoundOnByDefault() {
        RuntimeEnvironment.getApplication()
        assertTrue(App.ALARM_SOUND)
    }
}
