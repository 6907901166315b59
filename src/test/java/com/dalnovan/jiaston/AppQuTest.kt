/*
 * Checks source 2 against the StandIn server: a category's books, a search given the title in
 * simplified script, and a book's detail, chapters and chapter text. The last test shows that a
 * failing detail route still yields a book. Setup starts the server and then initializes
 * AppContext with the Robolectric application, before any source call.
 */
package com.dalnovan.jiaston

import com.dalnovan.NSource
import com.dalnovan.sse.searchBooks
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
import unnamed.Options
import unnamed.Tab

/** Source 2 against the stand-in's Qu routes. */
@RunWith(RobolectricTestRunner::class)
class AppQuTest {
    private val src get() = NSource.getSourceById(2)

    @Before
    fun start() {
        StandIn.start()
        AppContext.init(RuntimeEnvironment.getApplication())
    }

    @Test
    fun categoryListsItsBooks() = runBlocking {
        val cat = src.catalog(1).first()
        assertEquals(listOf("青山行記", "劍與燈火"), src.books(1, Tab(catalog = listOf(cat))).toList().map { it.name })
    }

    @Test
    fun searchBooksFindsTheBookInEitherScript() = runBlocking {
        // The query is in simplified script while the book's name is 青山行記, so a match shows that
        // the search bridges the two scripts.
        val found = src.searchBooks(1, "青山行记", null, Options()).first()
        assertEquals(listOf("1001"), found.map { it.resid })
    }

    @Test
    fun detailChaptersAndText() = runBlocking {
        val book = src.fullBook(Book2(resid = "1002")).first()!!
        assertEquals("星海餘燼" to "第二章 航線", book.name to book.newestChapter)
        val chapters = src.chapters(book).first()
        assertEquals(listOf("第一章 甦醒", "第二章 航線"), chapters.map { it!!.name })
        // lines()[1] skips the content's first line and checks the line after it.
        assertEquals("沒有人記得是誰下的命令。", src.text(chapters[1]).first()!!.content.lines()[1])
    }

    @Test
    fun failingDetailRouteKeepsTheBook() = runBlocking {
        StandIn.whileFailing("/info/1003.html") {
            // With the detail route failing, fullBook still emits a book rather than nothing, and
            // its name is left empty.
            assertEquals("", src.fullBook(Book2(resid = "1003")).first()!!.name)
        }
    }
}
