/*
 * Runs title searches in Anko's doAsync and calls back through uiThread. find makes one search and
 * pairs all results with the first exact title match, checking the author too when one is given.
 * searchBook builds a ZBook from that match, and searchLikes looks up titles by the match's
 * category, leaving out the searched title.
 */
package org.fennorel.atomic

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/** A book as the zha API's search knows it: intro, cover, author, tags, and the titles found with it. */
class ZBook(val intro: String, val cover: String, val author: String, val tags: List<String>, val like: List<String>)

/**
 * Fills in what a book's detail lacks: its intro, cover and tags from the zha API's search, similar
 * titles from the app's API (the books of its kind). Answers on the main thread; null when not found.
 */
object ZSSE {
    private fun find(name: String, author: String, refresh: Boolean) = Zhai().searchBooks(name, refresh, 1).orEmpty()
        .let { all -> all to all.firstOrNull { it.bookTitle == name && (author.isEmpty() || it.bookAuthor == author) } }

    fun searchBook(name: String, author: String, refresh: Boolean, cb: (ZBook?) -> Unit) {
        doAsync {
            val (all, b) = find(name, author, refresh)
            // Tags split on comma, ideographic comma or space, with blanks dropped, so "A、B, C"
            // gives A, B and C; like leaves out the match by identity.
            val z = b?.let { ZBook(it.platformIntroduce, it.platformCover, it.bookAuthor,
                it.bookCategory.split(',', '、', ' ').filter(String::isNotBlank), all.filter { o -> o !== it }.map { o -> o.bookTitle }) }
            uiThread { cb(z) }
        }
    }

    fun searchLikes(name: String, cb: (Iterable<String>?) -> Unit) {
        doAsync {
            val kind = find(name, "", false).second?.bookCategory
            val likes = kind?.let { Novaler.create3(0).getByTags(it, 1) }?.map { it.name }?.filter { it != name }
            uiThread { cb(likes) }
        }
    }
}
