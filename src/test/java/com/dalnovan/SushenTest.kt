/*
 * Tests source 7 from NSource against StandIn. It covers book lists picked by theme, filter groups
 * and filter values, one list's books, and a failed list request.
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

/** 神書網 (source 7) through NSource, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class SushenTest {
    private val ss get() = NSource.getSourceById(7)

    @Before
    fun start() {
        StandIn.start()
    }

    @Test
    fun booklistsByFilterAndTheirBooks() = runBlocking {
        val tab = ss.themes(1).first()
        val groups = ss.catalog(1, tab).toList()
        assertEquals(listOf("type", "typeid"), groups.map { it.id })
        // Two filter groups come back, and the second has three values.
        assertEquals(3, groups[1].category!!.size)
        // The default filter lists all, the hottest (most words) first; 科幻 (typeid 2) only list 2.
        assertEquals(listOf("2", "1"), ss.books(1, tab).toList().map { it.id })
        // A filtered tab is the same tab with catalog set to one value from each group: here the
        // first value of group type and the second of group typeid.
        val lists = ss.books(1, tab.copy(catalog = listOf(groups[0].category!![0], groups[1].category!![1]))).toList()
        assertEquals(listOf("2"), lists.map { it.id })
        // bookListing turns a list into a section whose items are Book2s.
        val section = ss.bookListing(1, lists[0]).first()!!
        assertEquals("长篇推荐", section.name)
        assertEquals(listOf("1002", "1004"), section.items.map { (it as Book2).id })
    }

    @Test
    fun failedListGivesNoBooks() = runBlocking {
        StandIn.whileFailing("/fantuanbbs/booklist/getList") {
            // A failing list route gives an empty flow, not an exception.
            assertEquals(0, ss.books(1, ss.themes(1).first()).toList().size)
        }
    }
}
