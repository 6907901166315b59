/*
 * Checks source 6, cast to Wanbook, against the StandIn routes. It covers a theme's filter groups,
 * author search, a detail whose similar sections are then filled, and the site pages a book is on.
 * A failing source route must yield an empty flow. The filters take the first entry of every group
 * and go in through a Tab built without an id.
 */
package com.dalnovan.wnr

import com.dalnovan.NSource
import kotlinx.coroutines.flow.first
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
import unnamed.Book2
import unnamed.Tab

/** Source 6 (the wnr functions) against the stand-in's wnr routes. */
@RunWith(RobolectricTestRunner::class)
class WanbookTest {
    private val src get() = NSource.getSourceById(6) as Wanbook

    @Before
    fun start() {
        StandIn.start()
        AppContext.init(RuntimeEnvironment.getApplication())
    }

    @Test
    fun filtersOfAThemeListTheirBooks() = runBlocking {
        val theme = src.themes(1).first()
        val groups = src.catalog(1, theme).toList()
        assertEquals(listOf("分類", "狀態"), groups.map { it.title })
        // Child 0 of each group gives one entry per group, so the query carries both filters at
        // once.
        val picked = groups.map { it.children!![0] }
        assertEquals(listOf("1001", "1004"), src.books(1, Tab(catalog = picked)).toList().map { it.resid })
        // Page 2 is empty, so every match fits on page 1.
        assertEquals(0, src.books(2, Tab(catalog = picked)).toList().size)
    }

    @Test
    fun searchByAuthor() = runBlocking {
        assertEquals(listOf("青山行記", "雨巷舊事"), src.search(1, "", "林遠舟").first().map { it.name })
    }

    @Test
    fun detailFillsTheSimilarSections() = runBlocking {
        val book = src.fullBook(Book2(resid = "1001")).first()
        assertEquals("青山行記" to 6L, book.name to book.source)
        val sections = src.similarity(book, 1).toList()
        assertEquals(listOf("同類推薦", "作者作品"), sections.map { it.name })
        assertEquals("劍與燈火", (sections[0].items[0] as Book2).name)
        // basicBook, given a bare book with only a resid, still fetches its newest chapter.
        assertEquals("第三章 北城", src.basicBook(Book2(resid = "1001")).first().newestChapter)
    }

    @Test
    fun sourcesAreTheSitesPages() = runBlocking {
        val list = src.sources(Book2(resid = "1003", name = "雨巷舊事")).toList()
        assertEquals(listOf("https://www.shuhai.example/book/1003/", "https://m.novel.example/book/1003/"), list.map { it.url })
    }

    @Test
    fun failingSourceRouteEmitsNothing() = runBlocking {
        StandIn.whileFailing("/source/100/1002.html") {
            assertEquals(0, src.sources(Book2(resid = "1002")).toList().size)
        }
    }
}
