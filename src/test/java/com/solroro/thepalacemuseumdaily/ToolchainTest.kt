package com.solroro.thepalacemuseumdaily

import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ToolchainTest {
    @Test
    fun appStarts() {
        val app = ApplicationProvider.getApplicationContext<App>()
        assertNotNull(App.instance)
        assertNotNull(app.getString(R.string.app_name))
    }
}
