/*
 * Tests source 1, the stone store, through NSource. It covers registry lookup, themes and catalog
 * rows, book queries built from catalog entries of types cid, orderby, rid and ranktype, and
 * search. It also covers sites, chapters, text, book lists and similar books. all() collects a
 * flow inside runBlocking so each test stays a plain function. The last test edits StandIn.failing
 * itself and removes its routes in finally, so they do not stay failing.
 */
package com.dalnovan.stone

import com.dalnovan.NSource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.StandIn
import unnamed.Book2
import unnamed.Catalog2
import unnamed.CatalogIndex
import unnamed.Tab

/** Source 1 through NSource, against the stand-in's stone store routes. */
@RunWith(RobolectricTestRunner::class)
class AppStoneTest {
    private val stone get() = NSource.getSourceById(1)

    @Before
    fun start() {
        StandIn.start()
    }

    private fun <T> Flow<T>.all() = runBlocking { toList() }

    /**
     * Search emits one list per page, and single() fails if the flow emits none or more than one.
     */
    private fun find(name: String) = stone.search(1, name).all().single()

    /**
     * Builds a tab with the given id, an empty name and the entries as its catalog.
     */
    private fun books(tab: String, vararg c: Catalog2) = stone.books(1, Tab(tab, "", catalog = c.toList())).all()

    @Test
    fun registryHandsOutTheStoneSourceAndRefusesUnknownIds() {
        assertTrue(stone is AppStone)
        // "@1" resolves to the same instance that getSourceById(1) returns.
        assertSame(stone, NSource.getSource("@1"))
        // Unknown ids throw, and the exact message is checked.
        assertEquals("Not support", runCatching { NSource.getSourceById(9) }.exceptionOrNull()?.message)
    }

    @Test
    fun themesAndCatalogsComeFromTheStore() {
        assertEquals(listOf("1", "2", "3"), stone.themes(1).all().map { it.id })
        assertEquals(listOf("玄幻", "科幻", "都市"), stone.catalog(1, Tab("1", "")).all()[1].children!!.map { it.name })
        assertEquals("cid", stone.catalog(1, Tab("2", "")).all()[1].type)
        assertEquals(listOf("人氣榜", "完結榜"), stone.catalog(1, Tab("3", "")).all()[1].children!!.map { it.name })
    }

    @Test
    fun booksByCategoryStateBookListAndRank() {
        assertEquals(listOf("1001", "1004"), books("1", Catalog2(id = "1", type = "cid")).map { it.id })
        assertEquals(listOf("1002"), books("1", Catalog2(id = "downloadTime-state-2", type = "orderby"), Catalog2(id = "2", type = "cid")).map { it.id })
        assertEquals(listOf("雨天讀的書", "長篇推薦"), books("2").map { it.name })
        // A rank query combines a rank id (rid) with a period (ranktype), here 1 and week.
        assertEquals(listOf("1002", "1001", "1004"), books("3", Catalog2(id = "1", type = "rid"), Catalog2(id = "week", type = "ranktype")).map { it.id })
    }

    @Test
    fun entriesChosenInTheCatalogRowsReachTheQuery() {
        val rows = stone.catalog(1, Tab("1", "")).all()
        // Opening theme 1 and activating the second child of row 1 makes currentTheme carry that
        // pick, which the query turns into book 1002.
        val index = CatalogIndex().apply { openTheme(Tab("1", ""), true); setCatalogs(rows); activateCatalog(rows[1].children!![1]) }
        assertEquals(listOf("1002"), stone.books(1, index.currentTheme()).all().map { it.id })
        // Theme 3 opens with no entry activated, yet the query still gives the order that rid 1
        // with week gives above.
        index.apply { openTheme(Tab("3", ""), true); setCatalogs(stone.catalog(1, Tab("3", "")).all()) }
        assertEquals(listOf("1002", "1001", "1004"), stone.books(1, index.currentTheme()).all().map { it.id })
    }

    @Test
    fun searchByNameOrByAuthorKeysEachBookByItsId() {
        assertEquals(listOf("1001"), find("青山").map { it.resid })
        assertEquals(listOf("青山行記", "雨巷舊事"), stone.search(1, "", "林遠舟").all().single().map { it.name })
    }

    @Test
    fun sourcesChaptersAndText() {
        val book = find("青山").single()
        // One entry per site, where sourceId joins the book id and the site number with an
        // underscore.
        val sites = stone.sources(book).all()
        assertEquals(listOf("1001_1", "1001_2"), sites.map { it.sourceId })
        assertEquals(3, sites[0].chapterCount)
        // Without a chosen site the fullest is picked and kept in the book's key.
        val toc = stone.chapters(book).all().single()
        // chapters() writes the chosen site back into the book object it was given, so the same
        // object now reads 1001_1.
        assertEquals("1001_1", book.sourceId)
        assertEquals("第一章 出山", toc[0]!!.name)
        val pages = stone.text(toc[0]).all()
        assertEquals(1, pages.size)
        assertTrue(pages[0]!!.content.contains("再也看不見自家的屋頂。"))
        // 50 characters or fewer is no chapter text.
        assertTrue(stone.text(toc[1]).all().isEmpty())
    }

    @Test
    fun bookListingAndSimilarity() {
        // books("2") lists book lists rather than books, and its first entry is opened as a
        // listing.
        val list = stone.bookListing(1, books("2").first()).all().single()!!
        assertEquals("雨天讀的書", list.name)
        assertEquals(listOf("1003", "1001"), list.items.map { (it as Book2).id })
        val sections = stone.similarity(find("青山").single(), 1).all()
        assertEquals(listOf("相關小說", "相關書單"), sections.map { it.name })
        assertEquals(listOf("1003", "1004"), sections[0].items.map { (it as Book2).id })
    }

    @Test
    fun eitherStoreRouteAnswersAloneAndBothFailingGiveNothing() {
        val routes = listOf("/api/apiClient/index/", "/express/sto")
        try {
            for (r in routes) {
                StandIn.failing -= routes
                StandIn.failing += r
                // Each pass fails exactly one route, and one book still comes back, so either
                // route can answer alone.
                assertEquals(1, find("青山").size)
            }
            StandIn.failing += routes
            assertTrue(stone.search(1, "青山").all().isEmpty())
        } finally {
            StandIn.failing -= routes
        }
    }
}
