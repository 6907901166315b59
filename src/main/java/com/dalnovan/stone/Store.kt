/*
 * Wraps a remote novel-catalogue API in typed calls for sources, book lists, searches, rankings,
 * chapters and categories. Each method builds a Header with a module name and parameters, then
 * hands a lambda to retry. The lambda posts through postEncrypted on attempt 1 and postPlain on
 * attempt 2, and Gson decodes the reply into a response model. Methods then unwrap the data field,
 * turn an empty result into null or an empty list, and may rewrite cover URLs to imageDomain.
 * Chapter text is fetched instead by a plain GET to a URL built by buildChapterUrl.
 */
package com.dalnovan.stone

import com.google.gson.Gson
import kotlin.random.Random
import okhttp3.Request
import org.fennorel.xcore.normalizeText
import com.dalnovan.stone.m.BookItem
import com.dalnovan.stone.m.BookList
import com.dalnovan.stone.m.BookListByIdResponse
import com.dalnovan.stone.m.BookListResponse
import unnamed.Catalog2
import com.dalnovan.stone.m.Chapter
import com.dalnovan.stone.m.ChapterContentResponse
import com.dalnovan.stone.m.ChapterListResponse
import com.dalnovan.stone.m.ClassListResponse
import com.dalnovan.stone.m.ClassResponse
import com.dalnovan.stone.m.FilteredBookListResponse
import com.dalnovan.stone.m.MaxCountResponse
import com.dalnovan.stone.m.RankingTypeResponse
import com.dalnovan.stone.m.RelatedBook
import com.dalnovan.stone.m.RelatedResponse
import com.dalnovan.stone.m.SolrBook
import com.dalnovan.stone.m.SolrResponse
import com.dalnovan.stone.m.SourceItem
import com.dalnovan.stone.m.SourceListResponse

/**
 * Subclasses supply the networking and host members used here, such as postEncrypted, postPlain,
 * sendWithFallback, onRequestFailed, imageDomain and the URL bases.
 */
abstract class Store : NetParser() {
    /**
     * Picked once per instance and sent as uid by the booklist calls. nextInt(955500) yields
     * 0..955499, so uid falls in 10100000..11055499.
     */
    val userId : Int = Random.nextInt(955500) + 10100000

    // Two attempts: the first via postEncrypted, the second via postPlain; null if both fail.
    private inline fun <reified T> retry(fetch: (attempt: Int) -> String?): T? {
        // The attempt number is passed to fetch so the caller can choose a different transport for
        // each try.
        var attempt = 1
        while (true) {
            try {
                // When fetch returns null or an empty body, Gson yields null instead of throwing,
                // so the loop moves on to the next attempt.
                val result = Gson().fromJson(fetch(attempt), T::class.java)
                // A non-null decoded object ends the loop at once, even if its data field is
                // empty; callers check that themselves.
                if (result != null) return result
            } catch (e: Exception) {
                onRequestFailed()
                e.printStackTrace()
            }
            // After the second attempt fails, the loop stops and returns null. For example,
            // attempt 1 fails, attempt becomes 2, attempt 2 fails, and null is returned.
            if (attempt == 2) {
                onRequestFailed()
                return null
            }
            attempt++
        }
    }

    fun getSourceItems(bookId: String): List<SourceItem>? {
        val header = Header().apply {
            putString("module", "getNovelSourceList")
            putString("channel", "reader")
            putString("sort", "")
            putString("bookid", bookId)
        }

        val result = retry<SourceListResponse> {
            if (it == 1) postEncrypted(header) else postPlain(header)
        }

        // An empty source list is reported as null, so callers test only for null.
        return result?.data?.takeIf { it.isNotEmpty() }
    }

    fun getBookListContent(id: String, page: Int): BookList? {
        val header = Header().apply {
            putString("module", "booklist_contentlist")
            putString("listid", id)
            putString("app_version", "novel")
            putString("channel", "reader")
            putString("platform", "android")
            putInt("page", page)
            // Ten entries per page are requested, so page is the only paging input callers
            // control.
            putInt("pagelimit", 10)
            putString("uid", userId.toString())
            // Removes any apiVersion entry the Header carries, so this module is posted without
            // it.
            removeParam("apiVersion")
        }

        val result = retry<BookListResponse> {
            if (it == 1) postEncrypted(header) else postPlain(header)
        }

        // The BookList is kept only when its list has entries; otherwise the caller gets null.
        return result?.data?.takeIf { it.list.isNotEmpty() }
    }

    fun getFilteredBookList(page: Int, filter: Map<String, String>): List<BookItem>? {
        val header = Header().apply {
            putString("module", "booklist_get")
            putInt("page", page)
            putInt("pagelimit", 10)
            putString("channel", "reader")
            putString("app_version", "novel")
            putString("platform", "android")
            putString("cid", "")
            putString("uid", userId.toString())
            removeParam("apiVersion")

            // Filter entries are written after the fixed parameters, so any filter key is put
            // after the defaults such as cid.
            for ((k, v) in filter) {
                putString(k, v)
            }
        }

        val result = retry<FilteredBookListResponse> {
            if (it == 1) postEncrypted(header) else postPlain(header)
        }

        // Entries with a name shorter than 3 characters or a desc shorter than 5 are dropped. For
        // example, a name of "AB" is removed even if its desc is long.
        return result?.data
            ?.takeIf { it.isNotEmpty() }
            ?.filterNot { it.name.isNullOrEmpty() || it.name.length < 3 || it.desc.isNullOrEmpty() || it.desc.length < 5 }
            ?.map {
                // apply changes the cover on the decoded object itself and returns it, so the list
                // holds the same items with rewritten covers.
                it.apply { cover = cover.replace(".stoneread.com", imageDomain) }
            }
    }


    fun getBookListCategories(): List<Catalog2> {
        val header = Header().apply {
            putString("module", "booklist_class")
            putString("channel", "reader")
            putString("app_version", "novel")
            removeParam("apiVersion")
        }

        val result = retry<ClassListResponse> {
            if (it == 1) postEncrypted(header) else postPlain(header)
        }

        // Unlike the list getters that return null, a failed or empty reply gives an empty
        // category list here.
        val data = result?.data?.takeIf { it.isNotEmpty() } ?: return emptyList()
        return data.map { catalog ->
            Catalog2(
                childs = Catalog2.buildChilds {
                    catalog.list.map { item ->
                        Catalog2(
                            name = item.name,
                            id = item.cid,
                        )
                    }
                },
                name = catalog.name,
                type = "cid",
            )
        }
    }

    companion object {
        /**
         * replace removes every occurrence of the literal, not only a leading one.
         */
        fun stripBrandPrefix(value: String): String {
            return value.replace("石頭", "")
        }
    }

    fun searchBySolrTag(page: Int, filter: Map<String, String>): List<SolrBook>? {
        val header = Header().apply {
            putString("module", "novel_search_solr_tag")
            putInt("page", page)
            putInt("pagelimit", 10)
            for ((k, v) in filter) {
                putString(k, v)
            }
        }

        val result = retry<SolrResponse> {
            if (it == 1) postEncrypted(header) else postPlain(header)
        }

        // Covers in the search results are rewritten to imageDomain in place, the same way as in
        // getFilteredBookList.
        return result?.data?.dataList?.takeIf { it.isNotEmpty() }?.map {
            it.apply { cover = cover.replace(".stoneread.com", imageDomain) }
        }
    }

    fun searchBooksByKeyword(key: String, isSearchByAuthor: Boolean, page: Int): List<SolrBook>? {
        val header = Header().apply {
            putString("module", "novel_search_solr")
            putString("keyword", key)
            putInt("page", page)
            putInt("pagelimit", 10)
            // The same keyword is matched against the author field or the name field, depending on
            // the flag.
            if (isSearchByAuthor) putString("type", "author") else putString("type", "name")
        }

        val result = retry<SolrResponse> {
            if (it == 1) postEncrypted(header) else postPlain(header)
        }

        return result?.data?.dataList?.takeIf { it.isNotEmpty() }?.map {
            it.apply { cover = cover.replace(".stoneread.com", imageDomain) }
        }
    }

    fun getRankBooks(rid: String, rankType: String, page: Int): List<SolrBook>? {
        val header = Header().apply {
            putString("module", "getRankList")
            putString("ranktype", rankType)
            putInt("page", page)
            putInt("pagelimit", 10)
            putString("rid", rid)
        }

        val result = retry<SolrResponse> {
            if (it == 1) postEncrypted(header) else postPlain(header)
        }

        return result?.data?.dataList?.takeIf { it.isNotEmpty() }?.map {
            it.apply { cover = cover.replace(".stoneread.com", imageDomain) }
        }
    }

    fun getChapterList(bookId: String, sourceid: String): List<Chapter>? {
        val header = Header().apply {
            putString("module", "getNovelChapterList")
            putString("bookid", bookId)
            putString("sourceid", sourceid)
            // Sends "0" for showcontent.
            putString("showcontent", "0")
        }

        val result = retry<ChapterListResponse> {
            if (it == 1) postEncrypted(header) else postPlain(header)
        }

        return result?.data?.dataList?.takeIf { it.isNotEmpty() }
    }

    fun getChapterContent(
        urlType: Int,
        bookId: String,
        sourceId: String,
        chapterSort: String,
        chapterId: String
    ): String? {
        val url = buildChapterUrl(urlType, bookId, sourceId, chapterSort, chapterId)

        val request = Request.Builder()
            .addHeader("Platform", "android")
            .url(url)
            .get()
            .build()

        // When sendWithFallback gives nothing, the failure hook runs and the method returns null
        // without parsing.
        val raw = sendWithFallback(request) ?: run {
            onRequestFailed()
            return null
        }

        // A body beginning with "{" is treated as JSON and its data.content is extracted; any
        // other body is returned as normalized plain text.
        return if (raw.startsWith("{")) {
            normalizeText(raw)?.let { clean ->
                val content = Gson().fromJson(clean, ChapterContentResponse::class.java)
                    ?.data
                    ?.content
                // When the JSON has no data.content, the whole normalized JSON text is returned
                // instead.
                if (content != null) normalizeText(content) else clean
            }
        } else {
            normalizeText(raw)
        }
    }

    fun buildChapterUrl(
        urlType: Int,
        bookId: String,
        sourceId: String,
        chapterSort: String,
        chapterId: String
    ): String {
        return when (urlType) {
            // Type 1 fills the downloadChapter format with bookId, then chapterId; types 3 and 5
            // use the express URL; type 4 uses mainUrl; every other value, including 2, falls to
            // the download host.
            1 -> String.format(downloadChapter, bookId, chapterId)

            3, 4, 5 -> {
                // Only type 4 leaves out sourceId and chapterSort from the query.
                if (urlType != 4) {
                    "$expressUrl?act=getchapter&bid=$bookId&id=$chapterId&nospace=1&sid=$sourceId&sot=$chapterSort"
                } else {
                    "$mainUrl/bookapi/getchapter?bid=$bookId&id=$chapterId&nospace=1"
                }
            }

            else -> {
                // The last two characters of bookId pick a path segment. For example, bookId
                // "12345" gives mod "45". A bookId shorter than 2 characters makes substring
                // throw.
                val mod = bookId.substring(bookId.length - 2)
                "$downloadHost/${downloadPath}$mod/$bookId/$sourceId/${bookId}_${sourceId}_${chapterSort}.txt"
            }
        }
    }

    fun getClassList(): List<Catalog2> {
        val header = Header().apply {
            putString("module", "getNovelClass")
        }

        val result = retry<ClassResponse> {
            if (it == 1) postEncrypted(header) else postPlain(header)
        }

        val data = result?.data?.takeIf { it.isNotEmpty() } ?: return emptyList()

        return data.map { item ->
            Catalog2(
                name = item.name,
                id = item.cid,
            )
        }
    }

    fun getMaxCountSource(bookId: String): String? {
        val header = Header().apply {
            putString("module", "maxCountSource")
            putString("channel", "reader")
            putString("bookid", bookId)
        }

        val result = retry<MaxCountResponse> {
            if (it == 1) postEncrypted(header) else postPlain(header)
        }

        // An empty string in data is reported as null, the same as a failed request.
        return result?.data?.takeIf { it.isNotEmpty() }
    }

    fun getRankingTypes(): List<Catalog2> {
        val header = Header().apply {
            putString("module", "rankingtype")
        }

        val result = retry<RankingTypeResponse> {
            if (it == 1) postEncrypted(header) else postPlain(header)
        }

        val data = result?.data?.takeIf { it.isNotEmpty() } ?: return emptyList()

        // Every group becomes one node of type rid. Each ranking under it contributes its
        // sub-entries, or itself when child is null; a ranking with an empty child list
        // contributes nothing.
        return data.map { group ->
            Catalog2(
                childs = group.child.orEmpty().flatMap { rank ->
                    // A ranking without sub-entries becomes a single entry of its own.
                    rank.child?.map { sub ->
                        Catalog2(name = sub.type, id = sub.id)
                    } ?: listOf(Catalog2(name = stripBrandPrefix(rank.type), id = rank.id))
                },
                name = group.type,
                type = "rid",
            )
        }
    }

    fun getRelatedBooks(id: String): List<RelatedBook>? {
        val header = Header().apply {
            putString("module", "related")
            putString("channel", "reader")
            putString("limit", "10")
            putString("bookid", id)
        }

        val result = retry<RelatedResponse> {
            if (it == 1) postEncrypted(header) else postPlain(header)
        }

        // No emptiness check is made here, so an empty list can come back as well as null.
        return result?.data?.data
    }

    fun getSimilarBooks(id: String, page: Int = 1): List<BookItem>? {
        val header = Header().apply {
            putString("module", "booklist_bybookid")
            putString("channel", "reader")
            putString("app_version", "novel")
            putString("booktype", "novel")
            // Asks for three similar books per page, sent as a string rather than through putInt.
            putString("pagelimit", "3")
            putInt("page", page)
            putString("bookid", id)
            removeParam("apiVersion")
        }

        val result = retry<BookListByIdResponse> {
            if (it == 1) postEncrypted(header) else postPlain(header)
        }

        return result?.data
    }
}
