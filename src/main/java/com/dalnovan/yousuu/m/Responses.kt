/*
 * Several endpoints share one reply shape, and aliases name it for each endpoint. BoardResponse
 * has the book list in data; BooksResponse has it in data.books. Both toNovel methods give
 * source-4 Book2 values keyed by the remote id as id and resid.
 */
package com.dalnovan.yousuu.m

import unnamed.Book2

/* The 優書網 API's replies (Gson). */

/** A book as the API lists it; tags join into Book2.tags, the first of which similarity() looks up. */
class YsBook(val bookId: String, val title: String, val author: String, val cover: String?, val introduction: String?,
             val tags: List<String>?) {
    /**
     * Tags ["a","b"] become "a,b". Null tags give an empty string, as do a missing cover or
     * introduction.
     */
    fun toNovel() = Book2(id = bookId, name = title, author = author, cover = cover ?: "", intro = introduction ?: "",
        tags = tags.orEmpty().joinToString(","), resid = bookId, source = 4)
}

/** A book list; its id is the resid bookListing() opens. */
class YsBooklist(val booklistId: String, val title: String, val introduction: String?, val cover: String?) {
    fun toNovel() = Book2(id = booklistId, name = title, intro = introduction ?: "", cover = cover ?: "",
        resid = booklistId, source = 4)
}

/** Replies whose data is a list of books. */
class BoardResponse(val data: List<YsBook>?)
typealias RankBooksResponse = BoardResponse
typealias HotBoardResponse = BoardResponse
typealias NewShareResponse = BoardResponse

/** Replies whose data holds books. */
class BooksResponse(val data: Data?) {
    class Data(val books: List<YsBook>?)
}
typealias ChannelRankResponse = BooksResponse
typealias StoreBooksResponse = BooksResponse
typealias SearchResponse = BooksResponse
typealias BooklistDetailResponse = BooksResponse

class BooklistsResponse(val data: Data?) {
    class Data(val booklists: List<YsBooklist>?)
}

class StoreClassesResponse(val data: List<Item>?) {
    class Item(val orderNum: Int, val classId: Int, val className: String)
}
