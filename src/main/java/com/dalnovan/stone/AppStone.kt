/*
 * Adapts one remote book service to the Store interface, serving book lists, filters, search,
 * sources, chapter lists and chapter text as cold flows. themes() emits three tabs with ids "1" to
 * "3", and catalog() and books() both switch on that same tab id, so the filters a tab offers are
 * the Catalog2 entries later passed back into books(). chapters() builds each chapter url with
 * formatTextUrl, and text() splits that url apart again to get the ids for fetching content. The
 * companion's currentPage is shared by every instance and remembers which page index last returned
 * usable text.
 */
package com.dalnovan.stone

import com.dalnovan.NSource
import com.dalnovan.stone.m.toNovel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.fennorel.xcore.cleanText
import org.fennorel.xcore.toSearchKeyword
import unnamed.Book2
import unnamed.Catalog2
import unnamed.Catalogs
import unnamed.Chapter
import unnamed.FeatureSection
import unnamed.NovelUtils
import unnamed.RequestOptions
import unnamed.Tab
import unnamed.TextPage

class AppStone: Store() {
    override val name: String = "書庫"

    val supportsSearch: Boolean = true

    val supportsText: Boolean = true

    /**
     * Turns the chosen filters into a type-to-id map, skipping any entry whose id or type is
     * empty; a later entry with the same type overwrites an earlier one.
     */
    fun booksListByCatalog(page: Int, cats: List<Catalog2>, options: RequestOptions?) = flow {
        val map = HashMap<String, String>()
        cats.forEach {
            val id = it.id
            val type = it.type
            if (id.isNotEmpty() && type.isNotEmpty()) map[type] = id
        }
        getFilteredBookList(page, map)?.forEach {
            emit(it.toNovel())
        }
    }
    /**
     * Builds the query map for tab "1". An id containing "-" must have at least three parts: for
     * example type "orderby" with id "downloadTime-state-2" yields orderby=downloadTime plus
     * state=2, while a plain id maps straight to its type.
     */
    fun booksByTypes(page: Int, cats: List<Catalog2>, options: RequestOptions?) = flow {
        val map = HashMap<String, String>()
        cats.forEach {
            val id = it.id
            val type = it.type
            if (id.contains("-")) {
                val ids = id.split("-")
                map[type] = ids[0]
                map[ids[1]] = ids[2]
            } else {
                map[type] = id
            }
        }
        searchBySolrTag(page, map)?.forEach {
            emit(it.toNovel())
        }
    }
    /**
     * Both an entry typed "rid" and one typed "ranktype" are needed; if either is missing the flow
     * completes without emitting anything.
     */
    fun booksByRank(page: Int, cats: List<Catalog2>, options: RequestOptions?) = flow {
        if (cats.isNullOrEmpty()) return@flow
        val rid = cats.firstOrNull { it.type == "rid" }?.id ?:return@flow
        val ranktype = cats.firstOrNull { it.type == "ranktype" }?.id ?:return@flow
        getRankBooks(rid, ranktype, page)?.forEach {
            emit(it.toNovel())
        }
    }

    /**
     * The tab must be a Tab, or a params-missing exception is thrown; ids "1", "2" and "3" route
     * to the type, list and rank queries, and any other id throws not-supported.
     */
    override fun books(page: Int, tab: Any?, options: RequestOptions?): Flow<Book2> {
        val theme = (tab as? Tab) ?: throw NSource.Exception.instance.getParamsMissing()
        val cats = theme.catalog ?: listOf()
        when (theme.id) {
            "1" -> return booksByTypes(page, cats, options)
            "2" -> return booksListByCatalog(page, cats, options)
            "3" -> return booksByRank(page, cats, options)
        }
        throw NSource.Exception.instance.getNotSupported()
    }

    companion object {
        // Page index that last returned usable chapter text
        var currentPage = 0

        private const val BASE_URL = "http://sto.book.com"
        private const val ITEMS_URL = "$BASE_URL/sto/items"
        private const val TEXT_URL = "$BASE_URL/sto/text"
        /**
         * Fills the items endpoint query, where tp becomes act, tp1 becomes type and page becomes
         * pid; catalog1 uses act 2 for categories and act 1 for rankings.
         */
        fun formatItemsUrl(
            tp: Int,
            id: Int,
            tp1: Int,
            page: Int
        ): String {
            return "$ITEMS_URL?act=$tp&id=$id&type=$tp1&pid=$page"
        }
        /**
         * The path always contains "/text/" followed by four segments, which is the layout text()
         * relies on when it splits a chapter url.
         */
        fun formatTextUrl(
            sId: String,
            sourceId: String,
            vId: String?,
            cId: String
        ): String{
            return "$TEXT_URL/$sId/$sourceId/$vId/$cId"
        }
    }
    fun catalog1() = flow {
        // id.toInt() requires numeric ids, and the round trip normalises them, so an id of "07" is
        // stored as "7".
        val classList = Catalogs.categories().map { (id, name) ->
            val bId = id.toInt()
            Catalog2(
                id = bId.toString(),
                name = name,
                url = formatItemsUrl(2, bId, 0, 1)
            )
        }
        val rankingTypes = Catalogs.rankings().map { (id, name) ->
            val rId = id.toInt()
            Catalog2(
                id = rId.toString(),
                name = name,
                url = formatItemsUrl(1, rId, 0, 1)
            )
        }
        emit(
            Catalog2(
                name = "分類",
                catalogs = classList
            )
        )
        emit(
            Catalog2(
                name = "排行榜",
                catalogs = rankingTypes
            )
        )
    }

    /**
     * The type of each emitted group is the key that books() later uses, for example "orderby" and
     * "cid" for tab "1" and "ranktype" for tab "3"; an unknown or null tab emits nothing.
     */
    override fun catalog(page: Int, tab: Tab?, options: RequestOptions?): Flow<Catalog2> {
        return flow {
            when(tab?.id){
                "1" -> {
                    emit(Catalog2(
                        name = "排序",
                        type = "orderby",
                        catalogs = listOf(
                            Catalog2(id = "downloadTime", name = "最新"),
                            Catalog2(id = "downloadTime-state-2", name = "完結"),
                            Catalog2(id = "heats", name = "最熱")
                        )
                    ))
                    emit(Catalog2(
                        name = "分類",
                        type = "cid",
                        catalogs = getClassList()
                    ))
                }
                "2" -> {
                    emit(Catalog2(
                        name = "排序",
                        type = "type",
                        catalogs = listOf(
                            Catalog2(id = "new", name = "最新"),
                            Catalog2(id = "favorite", name = "最多收藏"),
                            Catalog2(id = "weekhot", name = "本週最熱")
                        )
                    ))
                    getBookListCategories().forEach { emit(it) }
                }
                "3" -> {
                    emit(Catalog2(
                        name = "排序",
                        type = "ranktype",
                        catalogs = Catalog2.create {
                            listOf(
                                Catalog2(id = "week", name = "周榜"),
                                Catalog2(id = "month", name = "月榜"),
                                Catalog2(id = "total", name = "總榜")
                            )
                        }
                    ))
                    getRankingTypes().forEach { emit(it) }
                }
            }
        }

    }

    override fun themes(page: Int, options: RequestOptions?): Flow<Tab> {
        return flow {
            emit(Tab("1", "書城".cleanText()))
            emit(Tab("2", "書單".cleanText()))
            emit(Tab("3", "排行榜".cleanText()))
        }
    }
    /**
     * Emits the given book unchanged, and only when it has a resid.
     */
    override fun fullBook(novel: Book2?, options: RequestOptions?) = flow {
        if (novel == null || novel.resid == null) return@flow
        emit(novel)
    }
    override fun text(chapter: Chapter?, options: RequestOptions?) = flow {
        // A url ending in "/text/a/b/c/d" gives id a, sourceId b, vid c and cid d; a null chapter
        // or url ends the flow with no page.
        val sourceFullId = chapter?.url ?: return@flow
        val idStr = sourceFullId.split("/text/")[1]
        val l = idStr.split("/")
        val id = l[0]
        val sourceId = l[1]
        val vid = l[2]
        val cid = l[3]
        // First try the last working page, then pages 0..5
        repeat(7) {
            // Iteration 0 retries currentPage, and iterations 1 to 6 map to pages 0 to 5, so
            // currentPage may be tried twice.
            val tryPage = if (it == 0) currentPage else it-1
            val content = getChapterContent(
                tryPage,
                id,
                sourceId,
                vid,
                cid
            ) ?: return@repeat
            // A null result skips to the next attempt, and text of 50 characters or fewer is
            // treated as unusable; in that case loadRemoteConfig runs before the next try. If all
            // seven attempts fail, nothing is emitted.
            if (content.length > 50) {
                currentPage = tryPage
                emit(
                    TextPage(
                        rawText = content
                    )
                )
                return@flow
            } else {
                loadRemoteConfig()
            }
        }
    }
    /**
     * Emits one copy of the book per source item, each carrying that item's ids and counts; a
     * missing key ends quietly, but a key with an empty book id throws no-data.
     */
    override fun sources(novel: Book2?, options: RequestOptions?) = flow {
        if (novel == null) return@flow
        val key = NovelUtils.parseKey(novel) ?: return@flow
        val bid = key.bookId
        if (bid.isNullOrEmpty()) throw NSource.Exception.instance.getNoData()
        var count = 0
        val base = novel.copy()

        val items = getSourceItems(bid)
        items?.forEach { item ->
            count++
            val sName = "來源$count(${item.source})"
            val sId = item.id
            // A missing or non-numeric chapter count or update time becomes 0.
            val cc = item.chaptercount?.toIntOrNull() ?: 0
            val uTime = item.updatetime?.toIntOrNull() ?: 0
            val newestChapterTitle = item.newchapter?.name?.cleanText()?:""
            val np = base.copy(
                sourceId = NovelUtils.combineIds(bid, item.id),
                chapterCount = cc,
                updateTime = uTime,
                newestChapter = newestChapterTitle,
                source = 1L,
                sourceBookId = sId,
                sourceName = sName,
            )
            emit(np)
        }
    }

    override fun search(page: Int, name: String, author: String?, options: RequestOptions?) = flow {
        // Searches by author only when the name is empty and an author is given, passing true as
        // the flag; every other case searches by name with false.
        val items = if (name.isEmpty() && !author.isNullOrEmpty()) {
            searchBooksByKeyword(author.toSearchKeyword(), true, page)
        } else {
            searchBooksByKeyword(name.toSearchKeyword(), false, page)
        } ?: return@flow

        // The whole result page is emitted as one list rather than one book at a time.
        emit(items.map {
            val lastUpdateTime = if (it.updateTime.isNullOrEmpty()) {
                0
            } else {
                it.updateTime.toInt()
            }
            Book2(
                id = it.id,
                name = it.name?.cleanText() ?: "",
                author = it.author?.cleanText() ?: "",
                cover = it.cover ?: "",
                intro = it.desc?.cleanText() ?: "",
                updateTime = lastUpdateTime,
                sourceId = NovelUtils.normalizeId(it.id) ?: "",
                source = 1,
                tags = it.tag_name?.cleanText() ?: "",
                resid = it.id
            )
        })
    }

    override fun bookListing(
        page: Int,
        novel: Book2,
        options: RequestOptions?
    ) = flow {
        // The book's key must parse, because the !! fails otherwise; books that fail toNovel are
        // dropped from the section.
        val key = NovelUtils.parseKey(novel)!!
        val bookList = getBookListContent(key.bookId, page) ?: return@flow
        val books = bookList.list.map { it.toNovel() }.filterNotNull()
        val fs = FeatureSection(
            name = bookList.booklist.name.cleanText(),
            desc = bookList.booklist.desc.cleanText(),
            items = books
        )
        emit(fs)
    }

    /**
     * Emits up to two sections in order, related books first and then similar lists, and each
     * appears only when its result is non-empty.
     */
    override fun similarity(novel: Book2?, page: Int, options: RequestOptions?) = flow {
        if (novel == null) return@flow
        val key = NovelUtils.parseKey(novel) ?: return@flow
        val id = key.bookId

        val relatedBooks = getRelatedBooks(id)
        if (relatedBooks != null && relatedBooks.isNotEmpty()) {
            // Related results are filtered for nulls after conversion, while similar results below
            // are not filtered.
            val items = relatedBooks.map { it.toNovel() }.filterNotNull()
            emit(FeatureSection(
                name = "相關小說",
                items = items
            ))
        }
        val similarBooks = getSimilarBooks(id)
        if (similarBooks != null && similarBooks.isNotEmpty()) {
            val items = similarBooks.map { it.toNovel() }
            emit(FeatureSection(
                name = "相關書單",
                items = items
            ))
        }
    }

    override fun chapters(
        novel: Book2?,
        page: Int,
        options: RequestOptions?
    ) = flow {
        if (novel == null) return@flow
        val key = NovelUtils.parseKey(novel) ?: return@flow
        val id = key.bookId
        var sourceId = key.sourceId
        // With no source in the key, the id is resolved from the source list; if it is still empty
        // the flow ends.
        if(NovelUtils.isEmptyKey(sourceId)) sourceId = resolveSourceId(id).orEmpty()
        if (NovelUtils.isEmptyKey(sourceId)) return@flow
        // Mutates the caller's book, so after collection it holds source 1 and the combined id of
        // book and source.
        novel.source = 1
        novel.sourceId = NovelUtils.combineIds(id, sourceId)
        val items = getChapterList(
            id,
            sourceId
        ) ?: return@flow
        // idx is the position in the returned list, and the url encodes book id, source id, sort
        // and chapter id for text() to parse.
        val chapterList = items.mapIndexed { index, it ->
            val cid = it.id
            val name = it.name.cleanText()
            val formatUrl = formatTextUrl(id, sourceId, it.sort, cid)
            Chapter(
                id = cid,
                idx = index,
                name = name,
                url = formatUrl,
                false,
            )
        }
        emit(chapterList)
    }
    private fun resolveSourceId(id: String): String? {
        // Prefers the source with the highest count. Otherwise it takes the first source item, or
        // null if the list is empty.
        return getMaxCountSource(id) ?: (getSourceItems(id)?.firstOrNull()?.id)
    }
}
