/*
 * Tests source 5 from NSource against StandIn. It covers filtered books, rank lists, search by
 * title and author, chapters, chapter text, the home feature and a failed download.
 */
package com.dalnovan

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.StandIn
import unnamed.Chapter

/** 小說屋 (source 5) through NSource, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class XmaoTest {
    private val xm get() = NSource.getSourceById(5)

    @Before
    fun start() {
        StandIn.start()
    }

    @Test
    fun filtersRanksAndSearch() = runBlocking {
        val tabs = xm.themes(1).toList()
        val filters = xm.catalog(1, tabs[0]).toList()
        // Tab 0 has three filter groups, in this order.
        assertEquals(listOf("bookstatus", "category", "rank"), filters.map { it.id })
        val picked = listOf(filters[1].category!!.first { it.id == "1" }, filters[2].category!!.first { it.id == "words" })
        // Picking category 1 and the words rank gives 1004 before 1001.
        assertEquals(listOf("1004", "1001"), xm.books(1, tabs[0].copy(catalog = picked)).toList().map { it.id })
        // Only the boy and girl rank groups are kept.
        val ranks = xm.catalog(1, tabs[2]).toList()
        assertEquals(2, ranks.size)
        // The first value of the first rank group lists three books, in this order.
        assertEquals(listOf("1002", "1001", "1004"), xm.books(1, tabs[2].copy(catalog = ranks[0].category!!.take(1))).toList().map { it.id })
        assertEquals(listOf("1001"), xm.search(1, "青山行記").first().map { it.id })
        // Giving the same name as both title and author finds books 1001 and 1003.
        assertEquals(listOf("1001", "1003"), xm.search(1, "林遠舟", "林遠舟").first().map { it.id })
        // The same name with a different author gives an empty list, not a failure.
        assertEquals(emptyList<Any>(), xm.search(1, "林遠舟", "白夜").first())
    }

    @Test
    fun chaptersTextAndHome() = runBlocking {
        val book = xm.books(1, xm.themes(1).toList()[0]).first { it.id == "1001" }
        val chapters = xm.chapters(book).first()
        // Chapter sort numbers start at 0 and follow list order.
        assertEquals(listOf(0, 1, 2), chapters.map { it!!.sort })
        assertTrue(xm.text(chapters[2]).first()!!.content.startsWith("北城的城門"))
        // The theme tiles of tabs 1 and 3, then one card per rank and book list over card pages 1 to 3.
        val home = xm.feature(1).toList()
        assertEquals(listOf("特色小說", "特色排行"), home.take(2).map { it.name })
        // Two theme tiles with no items come first, then four cards with three, two, two and two
        // books.
        assertEquals(listOf(0, 0, 3, 2, 2, 2), home.map { it.items.size })
    }

    @Test
    fun failedDownloadGivesNoText() = runBlocking {
        StandIn.whileFailing("/download/file_sign/1002_1") {
            // The chapter url is the book id, '/', then the name used in the failing download
            // route. The failing download gives no text value.
            assertEquals(0, xm.text(Chapter(url = "1002/1002_1")).toList().size)
        }
    }
}
