/*
 * Orders search hits by how well they match the asked title and author: exact title and author
 * first, title only next, all others last.
 */
package org.fennorel.atomic.h

import org.fennorel.cm.m.NetNovel

// 書名相符者排前，書名與作者都相符者最前
class NovelComparator(private val title: String, private val author:String?) : Comparator<NetNovel> {
    override fun compare(a: NetNovel, b: NetNovel): Int {
        var rankA = 2
        if (title == a.name) {
            rankA = if (a.author == author) 0 else 1
        }
        var rankB = 2
        if (title == b.name) {
            rankB = if (b.author == author) 0 else 1
        }
        return compareValues(rankA, rankB)
    }
}
