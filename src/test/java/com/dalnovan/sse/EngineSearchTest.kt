/*
 * Runs the searchBing, searchSougou and searchSenma lookups against the StandIn result pages. Each
 * is a FlowCollector extension, so it is run inside flow(). Every engine must return the same four
 * results, and the first must carry the author and the site host.
 */
package com.dalnovan.sse

import com.dalnovan.sse.engine.searchBing
import com.dalnovan.sse.engine.searchSenma
import com.dalnovan.sse.engine.searchSougou
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.StandIn
import unnamed.AppContext

/** The web-engine lookups against the stand-in's result pages. */
@RunWith(RobolectricTestRunner::class)
class EngineSearchTest {
    @Before
    fun start() {
        StandIn.start()
        AppContext.init(RuntimeEnvironment.getApplication())
    }

    @Test
    fun eachEngineFindsTheBookAndTheAuthorsOthers() = runBlocking {
        // The list is typed as FlowCollector-receiver lambdas so flow(search) can run each one.
        // Every emission holds one book, hence single().
        for (search in listOf<suspend kotlinx.coroutines.flow.FlowCollector<List<unnamed.Book2>>.() -> Unit>(
            { searchBing(1, "青山行記", "林遠舟") }, { searchSougou(1, "青山行記", "林遠舟") }, { searchSenma(1, "青山行記", "林遠舟") })) {
            val books = flow(search).toList().map { it.single() }
            assertEquals(listOf("青山行記", "青山行記", "雨巷舊事", "雨巷舊事"), books.map { it.name })
            assertEquals("林遠舟" to "www.shuhai.example", books[0].author to books[0].site)
        }
    }

    @Test
    fun failingEnginePageFindsNothing() = runBlocking {
        StandIn.whileFailing("/search") {
            // With /search failing, the lookup emits nothing rather than throwing.
            assertEquals(0, flow { searchBing(1, "星海餘燼", "沈默") }.toList().size)
        }
    }
}
