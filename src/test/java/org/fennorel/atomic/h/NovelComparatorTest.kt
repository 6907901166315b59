/*
 * Parses three search results from JSON with Gson and sorts them with NovelComparator for one
 * title and author: the copy matching both comes first, then the same title by another author,
 * then a longer title by the same author.
 */
package org.fennorel.atomic.h

import com.google.gson.Gson
import org.fennorel.atomic.SearchNovelListType
import org.fennorel.cm.m.NetNovel
import org.junit.Assert.assertEquals
import org.junit.Test

class NovelComparatorTest {
    @Test
    fun searchResultsParsedFromJsonPutTheExactBookFirst() {
        val json = """[{"name":"劍來","author":"某人","url":"a"},{"name":"劍來","author":"烽火","url":"b"},
            {"name":"劍來外傳","author":"烽火","url":"c"}]"""
        val novels: List<NetNovel> = Gson().fromJson(json, SearchNovelListType().type)
        val sorted = novels.sortedWith(NovelComparator("劍來", "烽火"))
        assertEquals(listOf("b", "a", "c"), sorted.map { it.url })
    }
}
