/*
 * Tests com.dalnovan's http call against the StandIn server. report posts an empty JSON body and
 * records which callback fired.
 */
package com.dalnovan

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.StandIn
import unnamed.MediaTypes
import java.io.IOException

/** com.dalnovan.http, through HttpExecutor and the XNet switch, to the stand-in's report route. */
@RunWith(RobolectricTestRunner::class)
class HttpTest {
    private var text: String? = null
    private var error: Throwable? = null

    @Before
    fun start() {
        // Starts before every test, so each test can reach the report route.
        StandIn.start()
    }

    private fun report(act: Int) = runBlocking {
        http(KRequest().apply {
            url = "https://api.app.example/report?act=$act"
            method = "post"
            body = "{}".toRequestBody(MediaTypes.json())
            onSuccess = { text = it }
            onFail = { error = it }
        })
    }

    @Test
    fun requestGetsTheStandInsAnswer() {
        report(7)
        // The route answers with the act it was given, as a string.
        assertEquals("""{"code":0,"act":"7"}""", text)
    }

    @Test
    fun failingRouteReachesOnFail() {
        StandIn.whileFailing("/report") {
            report(7)
        }
        assertEquals(null, text)
        // A failing route gives IOException through onFail and never calls onSuccess.
        assertTrue(error is IOException)
    }
}
