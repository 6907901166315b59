/*
 * Tests source 8 from NSource against StandIn: a book's detail, chapters and text, and what a
 * failed text request gives.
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
import unnamed.Book2

/** 美書網 (source 8) through NSource, against the stand-in (encoded paths and bodies). */
@RunWith(RobolectricTestRunner::class)
class MisuTest {
    private val ms get() = NSource.getSourceById(8)

    @Before
    fun start() {
        StandIn.start()
    }

    @Test
    fun bookChaptersAndText() = runBlocking {
        // fullBook finds the book by resid alone.
        val book = ms.fullBook(Book2(resid = "urn:1002")).first()!!
        assertEquals("星海餘燼", book.name)
        assertEquals(2, book.chapterCount)
        val chapters = ms.chapters(book).first()
        // Chapter urls are the book urn plus the chapter number, and text is requested by that
        // url.
        assertEquals(listOf("urn:1002/1", "urn:1002/2"), chapters.map { it!!.url })
        assertTrue(ms.text(chapters[1]).first()!!.content.startsWith("主控室的星圖上，那條紅線偏離了原本的方向。\n沒有人記得是誰下的命令。"))
    }

    @Test
    fun failedTextGivesNothing() = runBlocking {
        StandIn.whileFailing("/v2/C/urn:1004/1") {
            // Here the book is given by url, not by resid.
            val chapters = ms.chapters(Book2(url = "urn:1004")).first()
            // The text flow ends with no value instead of throwing.
            assertEquals(0, ms.text(chapters[0]).toList().size)
        }
    }
}
