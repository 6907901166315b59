/*
 * Gives the stone store's replies their types. Shapes that org.fennorel.atomic.m already has are
 * aliased under local names. The rest are small classes whose parameters all have defaults, so
 * Kotlin gives them a no-argument constructor and Gson leaves absent fields at those defaults.
 * Both toNovel functions clean the text fields, turn a missing one into an empty string and set
 * source 1. They keep the raw id as id and resid, and its normalizeId form, or an empty string, as
 * sourceId. A non-numeric updateTime becomes 0.
 */
package com.dalnovan.stone.m

import org.fennorel.atomic.m.STChapter
import org.fennorel.atomic.m.STChapterResponse
import org.fennorel.atomic.m.STChapterText
import org.fennorel.atomic.m.STData
import org.fennorel.atomic.m.STResponse
import org.fennorel.atomic.m.STSourceDetail
import org.fennorel.atomic.m.STSourceListResponse
import org.fennorel.xcore.cleanText
import unnamed.Book2
import unnamed.NovelUtils

/*
 * The stone store's answers (Gson). Those org.fennorel.atomic.m already reads from the same API
 * keep its classes; the booklist, class, rank-type and related modules are read here.
 */

typealias SolrBook = STData
/**
 * Related books come in the same shape as search results, so both alias STData.
 */
typealias RelatedBook = STData
typealias SolrResponse = STResponse
typealias SourceItem = STSourceDetail
typealias SourceListResponse = STSourceListResponse
/** An entry of the store's chapter list; its sort is the text the chapter URLs carry. */
typealias Chapter = STChapter
typealias ChapterListResponse = STChapterResponse
typealias ChapterContentResponse = STChapterText

/** A store book as the app keeps it: source 1, keyed by its book id until a site is chosen. */
fun STData.toNovel() = Book2(
    id = id,
    name = name?.cleanText() ?: "",
    author = author?.cleanText() ?: "",
    cover = cover,
    intro = desc?.cleanText() ?: "",
    updateTime = updateTime?.toIntOrNull() ?: 0,
    sourceId = NovelUtils.normalizeId(id) ?: "",
    source = 1,
    tags = tag_name?.cleanText() ?: "",
    resid = id,
)

/** A book list of the store; as a Book2 its key is the list id, which bookListing opens. */
class BookItem(val id: String = "", val name: String? = null, val desc: String? = null, var cover: String = "") {
    // A book list has no author or tags, so only these fields are set.
    fun toNovel() = Book2(id = id, name = name?.cleanText() ?: "", intro = desc?.cleanText() ?: "", cover = cover,
        sourceId = NovelUtils.normalizeId(id) ?: "", source = 1, resid = id)
}

class FilteredBookListResponse(val data: List<BookItem>? = null)
/**
 * Lists fetched by id come back in the same shape as filtered lists.
 */
typealias BookListByIdResponse = FilteredBookListResponse

class BookListInfo(val name: String = "", val desc: String = "")
/** A page of a book list: its books and the list's own name and text. */
class BookList(val list: List<STData> = emptyList(), val booklist: BookListInfo = BookListInfo())
class BookListResponse(val data: BookList? = null)

class ClassItem(val name: String = "", val cid: String = "")
class ClassGroup(val name: String = "", val list: List<ClassItem> = emptyList())
class ClassListResponse(val data: List<ClassGroup>? = null)
/**
 * Unlike ClassListResponse, this reply is a flat list without groups.
 */
class ClassResponse(val data: List<ClassItem>? = null)

/** data is the id of the site with the most chapters. */
class MaxCountResponse(val data: String? = null)

/** A rank group, a rank, or a rank's sub-entry: each level is a type (label) with its id. */
class RankType(val type: String = "", val id: String = "", val child: List<RankType>? = null)
class RankingTypeResponse(val data: List<RankType>? = null)

class RelatedData(val data: List<STData>? = null)
/**
 * Related books sit two levels down, at data.data.
 */
class RelatedResponse(val data: RelatedData? = null)
