/*
 * Exercises source 4, fetched from NSource on every use, against the StandIn server that each test
 * starts first. The themes flow gives the tabs these tests index into: tab 1 is a store with
 * filter rows, tab 2 a latest list and tab 3 ranks. books() then takes a copy of a tab whose
 * catalog holds the chosen entries. Results are compared by the ids they return.
 */
package com.dalnovan

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.StandIn
import unnamed.Book2
import unnamed.Catalog2

/** 優書網 (source 4) through NSource, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class YousuTest {
    /**
     * A getter, so every access asks the registry again instead of holding one source object
     * across tests.
     */
    private val ys get() = NSource.getSourceById(4)

    @Before
    fun start() {
        StandIn.start()
    }

    private fun ids(books: List<Book2>) = books.map { it.id }

    @Test
    fun storeListsRanksAndSearch() = runBlocking {
        val tabs = ys.themes(1).toList()
        val store = ys.catalog(1, tabs[1]).toList()
        assertEquals(listOf("channel", "classId", "countWord", "status", "update"), store.map { it.id })
        // classId 1 holds 1001 and 1004; status "0" (連載中) both; countWord "2" (30萬-60萬) both.
        val picked = listOf(store[1].category!![1], store[2].category!![3], store[3].category!![1])
        // Indices count within each row's category list, and the rows follow the order asserted
        // above, so store[1] is classId, store[2] is status and store[3] is countWord.
        assertEquals(listOf("1001", "1004"), ids(ys.books(1, tabs[1].copy(catalog = picked)).toList()))
        val latest = tabs[2].copy(catalog = listOf(Catalog2("latest", "", "screen")))
        assertEquals(listOf("2", "1"), ids(ys.books(1, latest).toList()))
        // Both lists fit the first page, and a board is one page: page 2 of each is empty.
        assertEquals(0, ys.books(2, latest).toList().size)
        val ranks = ys.catalog(1, tabs[3]).first().category!!
        assertEquals(listOf("1002", "1001", "1004"), ids(ys.books(1, tabs[3].copy(catalog = ranks.take(1))).toList()))
        assertEquals(0, ys.books(2, tabs[3].copy(catalog = ranks.take(1))).toList().size)
        // The last rank entry yields all four books, where the first yields only three.
        assertEquals(4, ys.books(1, tabs[3].copy(catalog = ranks.takeLast(1))).toList().size)
        assertEquals(listOf("1001"), ids(ys.search(1, "青山行記").first()))
        // An empty name with an author searches by author alone.
        assertEquals(listOf("1001", "1003"), ids(ys.search(1, "", "林遠舟").first()))
    }

    @Test
    fun homeBooklistAndSimilar() = runBlocking {
        val home = ys.feature(1).toList()
        assertEquals(listOf("熱門推薦", "好書分享", "特色書庫", "特色書單", "特色榜單"), home.map { it.name })
        // The recommend tab is the home sections' books: 3 hot and 4 shared.
        assertEquals(7, ys.books(1, ys.themes(1).first()).toList().size)
        assertEquals(0, ys.books(2, ys.themes(1).first()).toList().size)
        val list = ys.bookListing(1, Book2(name = "雨天讀的書", resid = "1")).first()!!
        assertEquals("雨天读的书：雨巷旧事、青山行记", list.description)
        assertEquals(listOf("1003", "1001"), ids(list.items.map { it as Book2 }))
        val similar = ys.similarity(Book2(name = "青山行記", author = "林遠舟"), 1).first()
        assertEquals(listOf("1001", "1004"), ids(similar.items.map { it as Book2 }))
    }

    @Test
    fun booklistWithoutItsPageStillListsBooks() = runBlocking {
        // Only /booklist/2 fails, so the description falls back to empty while the list's items
        // still come back.
        StandIn.whileFailing("/booklist/2") {
            val list = ys.bookListing(1, Book2(resid = "2")).first()!!
            assertEquals("", list.description)
            assertEquals(listOf("1002", "1004"), ids(list.items.map { it as Book2 }))
        }
    }
}
