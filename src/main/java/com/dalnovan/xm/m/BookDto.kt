/*
 * Holds the shapes of the detail and table-of-contents replies; only BookDetail maps to a Book2,
 * as source 8.
 */
package com.dalnovan.xm.m

import unnamed.Book2

/** The 美書網 API's replies (Gson), after Codec has decoded them. */
class BookDto {
    /** A book's detail; _id is the "urn…" id the API's paths take. */
    class BookDetail(val _id: String, val title: String, val author: String, val cover: String?, val longIntro: String?,
                     val chaptersCount: Int) {
        /**
         * _id fills id, url and resid alike. A missing cover or intro becomes an empty string.
         */
        fun toNovel() = Book2(id = _id, name = title, author = author, cover = cover ?: "", intro = longIntro ?: "",
            url = _id, resid = _id, chapterCount = chaptersCount, source = 8)
    }

    /** A table of contents: book is the path prefix of each chapter's text, link the chapter's part. */
    class MixTocResponse(val mixToc: MixToc?)
    class MixToc(val book: String, val chapters: List<Item>)
    /**
     * Both fields are nullable, so a chapter may lack a link or a title.
     */
    class Item(val link: String?, val title: String?)
}
