/*
 * XmBook.toNovel gives source-5 Book2 values keyed by book_id. ChapterListResponse.Item.toChapter
 * builds each chapter's url from the book's url and its file_sign. A card's body needs a second
 * parse, from text into CardBody.
 */
package com.dalnovan.xmks.m

import unnamed.Book2
import unnamed.Chapter

/* The 小說屋 API's replies (Gson), each under result. */

/** A book as the API lists it; book_id is also the book's url, which chapters() sends as bookid. */
class XmBook(val book_id: String, val book_name: String, val author_name: String, val cover: String?, val intro: String?) {
    /**
     * A missing cover or intro becomes an empty string.
     */
    fun toNovel() = Book2(id = book_id, name = book_name, author = author_name, cover = cover ?: "",
        intro = intro ?: "", url = book_id, resid = book_id, source = 5)
}

/** A filter option: value is sent under key; children are its sub-options. */
class CategoryNode(val value: String, val name: String, val key: String, val children: List<CategoryNode>?)

class FilterResponse(val result: Result?) {
    /**
     * Each filter key maps to its option trees; rank is a separate list of options.
     */
    class Result(val filters: Map<String, List<CategoryNode>>, val rank: List<CategoryNode>)
}

class CategoryResponse(val result: Result?) {
    class Result(val data: List<Group>?)
    class Group(val master_key: String, val title: String, val condition: List<Condition>)
    class Condition(val key: String, val title: String)
}

/**
 * Here result is the book list itself, with no wrapper.
 */
class RankResponse(val result: List<XmBook>?)

class BookListResponse(val result: Result?) {
    class Result(val books: List<XmBook>?)
}

class SearchResponse(val result: Result?) {
    /**
     * guess and books come as separate lists.
     */
    class Result(val guess: List<XmBook>?, val books: List<XmBook>?)
}

class ChapterListResponse(val result: Result?) {
    class Result(val pageinfo: PageInfo, val pageList: List<Item>)
    class PageInfo(val pagenum: Int)

    /** file_sign names the chapter's text file on the download host. */
    class Item(val chapter_id: String, val chapter_name: String, val file_sign: String) {
        /**
         * With bookUrl "42" and file_sign "a1", the url is "42/a1". The chapter id and name are
         * taken as sent.
         */
        fun toChapter(bookUrl: String) = Chapter(id = chapter_id, name = chapter_name, url = "$bookUrl/$file_sign")
    }
}

/** A home card's body is itself JSON text (a [CardBody]). */
class CardResponse(val result: Result?) {
    class Result(val cards: List<Card>?)
    class Card(val body: String)
}

/** isPub marks a card that is not a book list. */
class CardBody(val isPub: Boolean, val data: List<XmBook>, val title: String)
