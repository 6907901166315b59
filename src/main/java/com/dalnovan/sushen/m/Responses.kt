/*
 * Both toNovel methods make source-7 Book2 values keyed by the remote id as both id and resid. A
 * missing cover or intro becomes an empty string.
 */
package com.dalnovan.sushen.m

import unnamed.Book2

/* The 神書網 book-list API's replies (Gson). */

class BookListResponse(val data: Data?) {
    /**
     * Either list is null when the reply leaves it out.
     */
    class Data(val typeList: List<Type>?, val booklistList: List<Booklist>?)
    class Type(val typeid: Int, val typename: String)

    /** A book list; its id is the resid bookListing() sends as booklistid. */
    class Booklist(val booklistid: String, val title: String, val content: String?, val cover: String?) {
        fun toNovel() = Book2(id = booklistid, name = title, intro = content ?: "", cover = cover ?: "",
            resid = booklistid, source = 7)
    }
}

class BookListDetailResponse(val data: Data?) {
    class Data(val bean: Bean?)
    /**
     * bean carries the list's own title and text together with its books.
     */
    class Bean(val title: String, val content: String, val bookListInfos: List<Info>)
    class Info(val bookid: String, val bookname: String, val author: String, val cover: String?, val intro: String?) {
        fun toNovel() = Book2(id = bookid, name = bookname, author = author, cover = cover ?: "", intro = intro ?: "",
            resid = bookid, source = 7)
    }
}
