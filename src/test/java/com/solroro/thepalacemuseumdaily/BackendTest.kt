package com.solroro.thepalacemuseumdaily

import com.google.gson.Gson
import com.google.gson.JsonObject
import org.junit.AfterClass
import org.junit.BeforeClass
import server.BackendServer
import java.io.File

/** Base of the tests that talk to the backend stand-in: one server for the class, the app pointed at it (api.base). */
abstract class BackendTest {
    companion object {
        lateinit var server: BackendServer

        @BeforeClass @JvmStatic
        fun startServer() = use(BackendServer.start(0))

        /** Starts the stand-in on its data as change leaves it (for a class's @BeforeClass in place of startServer). */
        fun startServerWith(change: (JsonObject) -> Unit) {
            val data = Gson().fromJson(File("stubs/server/data.json").readText(), JsonObject::class.java).apply(change)
            val file = File.createTempFile("data", ".json").apply { deleteOnExit(); writeText(data.toString()) }
            use(BackendServer.start(0, file.toPath()))
        }

        private fun use(started: BackendServer) {
            server = started
            System.setProperty("api.base", server.base())
        }

        @AfterClass @JvmStatic
        fun stopServer() {
            System.clearProperty("api.base")
            server.stop()
        }
    }
}
