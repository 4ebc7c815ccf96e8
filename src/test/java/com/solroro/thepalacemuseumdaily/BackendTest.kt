package com.solroro.thepalacemuseumdaily

import org.junit.AfterClass
import org.junit.BeforeClass
import server.BackendServer

/** Base of the tests that talk to the backend stand-in: one server for the class, the app pointed at it (api.base). */
abstract class BackendTest {
    companion object {
        lateinit var server: BackendServer

        @BeforeClass @JvmStatic
        fun startServer() {
            server = BackendServer.start(0)
            System.setProperty("api.base", server.base())
        }

        @AfterClass @JvmStatic
        fun stopServer() {
            System.clearProperty("api.base")
            server.stop()
        }
    }
}
