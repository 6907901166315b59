/*
 * Drives source 3, cast to AppMidu so its itemUrl helper can build a query address, against the
 * StandIn server. The tests cover a rank catalog, a category list made from an item url, and
 * chapter text read from a midu/text url. They also check that a failing text route leaves the
 * flow empty instead of throwing.
 */
package com.dalnovan.midu

import com.dalnovan.NSource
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
import unnamed.Catalog2
import unnamed.Chapter
import unnamed.Tab

/** Source 3 against the stand-in's midu routes. */
@RunWith(RobolectricTestRunner::class)
class AppMiduTest {
    private val src get() = NSource.getSourceById(3) as AppMidu

    @Before
    fun start() {
        StandIn.start()
        AppContext.init(RuntimeEnvironment.getApplication())
    }

    @Test
    fun boyRankCatalogListsTheRanksBooks() = runBlocking {
        val ranks = src.catalog(1, Tab("1", "男")).toList()
        assertEquals(7, ranks.size)
        val books = src.books(1, ranks[0]).toList()
        assertEquals(listOf("星海餘燼", "青山行記", "劍與燈火"), books.map { it.name })
        // Each book carries the id of the source that found it, 3 here.
        assertEquals(3L, books[0].source)
    }

    @Test
    fun channelItemListsTheCategorysBooks() = runBlocking {
        // itemUrl builds the address from its four arguments. Only the books it yields are
        // asserted, not the address itself.
        val books = src.books(1, Catalog2(uri = src.itemUrl(0, 0x01010000, 0, 1))).toList()
        assertEquals(listOf("1001", "1004"), books.map { it.id })
    }

    @Test
    fun textIsTheChaptersContent() = runBlocking {
        val text = src.text(Chapter(url = "midu/text/1001/x/2")).toList()
        assertEquals(listOf(true), text.map { it.content.startsWith("渡口") })
    }

    @Test
    fun failingTextRouteEmitsNothing() = runBlocking {
        StandIn.whileFailing("/resource/book/index") {
            assertEquals(0, src.text(Chapter(url = "midu/text/1001/x/2")).toList().size)
        }
    }
}
