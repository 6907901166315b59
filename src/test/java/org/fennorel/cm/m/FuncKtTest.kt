/*
 * Checks FuncKt's save helpers on Book rows under Robolectric: each kind of save lands in its own
 * system with its own id rule, read back after cached entities are dropped. With no id, a
 * favourite takes the MD5 of its url; read-log rows put an underscore before the id; site and
 * playlist rows put @ before the url's MD5.
 */
package org.fennorel.cm.m

import org.fennorel.cm.ORMdb
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FuncKtTest {
    /**
     * Detaches every cached entity first, so load reads the row from the database.
     */
    private fun load(id: String): Book = ORMdb.get().daos().apply { allDaos.forEach { it.detachAll() } }.bookDao.load(id)

    @Test
    fun eachSaveLandsInItsSystemWithItsIdRule() {
        val url = "http://site.example/book/7"
        // An empty bookId makes the favourite's id the MD5 of its url, under system 1001.
        FuncKt.saveAsFav(Book().apply { this.url = url; bookId = "" })
        assertEquals(1001, load(toMd5(url)).system)

        // Reading a favourite logs it under "_" + id and refreshes the favourite itself.
        FuncKt.saveReadLog(Book().apply { this.url = url; bookId = toMd5(url); title = "read" })
        assertEquals(1002, load("_" + toMd5(url)).system)
        assertEquals("read", load(toMd5(url)).title)
        assertEquals(listOf("_" + toMd5(url)), ORMdb.get().readLog(5)!!.map { it.bookId })
        // With no id, the log row is "_" + the url's MD5 and the favourite stays as it was.
        FuncKt.saveReadLog(Book().apply { this.url = url; bookId = ""; title = "again" })
        assertEquals("again", load("_" + toMd5(url)).title)
        assertEquals(1001, load(toMd5(url)).system)

        FuncKt.saveAsSite(Book().apply { this.url = url; bookId = "x" }, 2)
        // The given id x is not used: the site row's id is @ plus the url's MD5, under system
        // 1003, with the kind that was passed.
        load("@" + toMd5(url)).let { assertEquals(1003, it.system); assertEquals(2, it.kind) }

        FuncKt.saveAsPlaylist(Book().apply { this.url = "$url/list"; bookId = "y" })
        // Playlists follow the same @ rule under system 1004, and their different url keeps them
        // apart from the site row.
        assertEquals(1004, load("@" + toMd5("$url/list")).system)
    }

    @Test
    fun md5IntIsTheDigestsFirstFourBytesWithoutTheSignBit() {
        assertEquals(0x541d8cd9, FuncKt.toMd5int(""))  // MD5("") = d41d8cd9...
    }
}
