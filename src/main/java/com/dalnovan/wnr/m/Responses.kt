/*
 * Gson shapes of the site's replies, each wrapping its payload in data. All parameters have
 * defaults, so absent fields keep them. Detail extends WBook, so the detail reply carries the
 * book's own fields beside same and authorBooks.
 */
package com.dalnovan.wnr.m

import org.fennorel.xcore.convert
import unnamed.Book2
import unnamed.Catalog2
import unnamed.FeatureSection

/** A book as the wnr site sends it; a book's resid is its id there. */
open class WBook(
    val id: String = "",
    val name: String = "",
    val author: String = "",
    val cover: String = "",
    val intro: String = "",
    val category: String = "",
    val lastChapter: String = "",
) {
    /**
     * Text fields pass through convert, while cover and id are kept as sent.
     */
    fun toNovel() = Book2(id = id, name = name.convert(), author = author.convert(), cover = cover, intro = intro.convert(),
        tags = category.convert(), newestChapter = lastChapter.convert(), resid = id, source = 6)
}

/** The detail page: the book, with the same category's and the same author's books. */
class Detail(val same: List<WBook>? = null, val authorBooks: List<WBook>? = null) : WBook() {
    /**
     * A null or empty list is dropped. With same empty and two author books, one section of two
     * items results; with both empty, the list is empty.
     */
    fun toSimilarity() = listOf("同類推薦" to same, "作者作品" to authorBooks)
        .filter { !it.second.isNullOrEmpty() }.map { (title, list) -> FeatureSection(name = title, items = list!!.map { it.toNovel() }) }
}

/** Another site that has the book: its name, its page and newest chapter there. */
class WSource(val name: String = "", val url: String = "", val lastChapter: String = "") {
    /**
     * copy keeps every other field of the given book; only url, site, sourceName and newestChapter
     * change.
     */
    fun toNovel(book: Book2) = book.copy(url = url, site = name, sourceName = name, newestChapter = lastChapter.convert())
}

class Lists(val lists: List<WBook>? = null)
class CatalogResponse(val data: Lists? = null)
class DetailResponse(val data: Detail? = null)
class BaseResponse(val data: WBook? = null)
class SearchResponse(val data: List<WBook>? = null)
class SourceResponse(val data: List<WSource>? = null)
/** Each theme's filter groups (Catalog2 with children), keyed by theme id. */
class FiltersResponse(val data: Map<String, List<Catalog2>>? = null)
