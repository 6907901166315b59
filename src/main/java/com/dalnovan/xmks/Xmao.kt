/*
 * Adapts a novel site's JSON API to the Parser interface: themes offers three fixed tabs, catalog
 * fetches the filter or ranking options for a tab, and books turns the options picked on that tab
 * into a list or ranking request. search, chapters and text fetch search results, paged chapter
 * lists and zipped chapter bodies, and feature builds the home page from themes, catalog and
 * numbered card requests. Every reply is decoded with Gson, and a missing result usually ends the
 * flow without emitting. Names and text are shown in Traditional Chinese, while search terms are
 * sent in Simplified.
 */
package com.dalnovan.xmks

import android.os.http.XNet
import com.dalnovan.NSource
import com.dalnovan.Parser
import com.dalnovan.zh.Xmks
import com.google.gson.Gson
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.toList
import okhttp3.Request
import org.fennorel.xcore.toSimplifiedChinese
import org.fennorel.xcore.toTraditionalChinese
import java.io.ByteArrayInputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import unnamed.Book2
import com.dalnovan.xmks.m.BookListResponse
import com.dalnovan.xmks.m.CardBody
import com.dalnovan.xmks.m.CardResponse
import unnamed.Catalog2
import com.dalnovan.xmks.m.CategoryNode
import com.dalnovan.xmks.m.CategoryResponse
import unnamed.Chapter
import com.dalnovan.xmks.m.ChapterListResponse
import unnamed.ChapterText
import unnamed.FeatureSection
import com.dalnovan.xmks.m.FilterResponse
import unnamed.Query
import com.dalnovan.xmks.m.RankResponse
import com.dalnovan.xmks.m.SearchResponse
import unnamed.Tab
import unnamed.toCatalogList

class Xmao: Parser() {
    override val name ="小說屋"
    private val enabled = true
    /**
     * Maps the filter keys returned by the API to display titles; toCategory drops any key not
     * listed here, and "rank" is used for the sort options.
     */
    private val categoryNames = hashMapOf(
        "category" to "分類",
        "bookstatus" to "狀態",
        "booksize" to "字數",
        "rank" to "排序",
    )

    /**
     * Builds one group whose id is the filter key k; each option's id is its value turned into a
     * string, and child options are built the same way. Returns null when k has no title in
     * categoryNames.
     */
    private fun toCategory(k: String, filters: List<CategoryNode>): Catalog2? {
        val name = categoryNames[k] ?: return null
        val values = filters.map { fil ->
            Catalog2(
                "${fil.value}",
                fil.name,
                fil.key,
                children = fil.children?.map { f ->
                    Catalog2("${f.value}", f.name, f.key)
                },
            )
        }
        return Catalog2(k, name, children = values)
    }

    /**
     * catalog and books switch on these ids: 1 and 2 are filterable book lists, and 3 is the
     * ranking tab.
     */
    override fun themes(page: Int, query: Query?) = flow {
        emit(Tab(id = "1", title = "男生".toTraditionalChinese()))
        emit(Tab(id = "2", title = "女生".toTraditionalChinese()))
        emit(Tab(id = "3", title = "排行".toTraditionalChinese()))
    }

    override fun catalog(page: Int, theme: Tab?, query: Query?) = flow {
        theme ?: return@flow
        when (theme.id) {
            "1","2" -> {
                // Both list tabs pass their own id to the condition list, so each gets its own
                // filter set.
                val url = Xmks.buildConditionListUrl(theme.id)
                val response = httpSend(url, null)
                val apiResponse = Gson().fromJson(response, FilterResponse::class.java) ?: return@flow
                val filter = apiResponse.result ?: return@flow
                for ((k, v) in filter.filters) {
                    val categories = toCategory(k, v) ?: continue
                    emit(categories)
                }
                // Sort options arrive as a separate list and are emitted last, under the "rank"
                // group.
                val categories = toCategory("rank", filter.rank) ?: return@flow
                emit(categories)
            }
            "3" -> {
                val url = Xmks.buildRankCategoryUrl(theme.id)
                val response = httpSend(url, null)
                val apiResponse = Gson().fromJson(response, CategoryResponse::class.java)?: return@flow
                val result = apiResponse.result?: return@flow
                val data = result.data ?: return@flow
                for (x in data) {
                    val id = x.master_key
                    // Only the boy and girl ranking groups are kept.
                    if (id != "boy" && id != "girl") continue
                    val name = x.title
                    val filter = x.condition
                    val categories = filter.map {
                        // The id joins the master key and the condition key with a hyphen, so
                        // "boy" and "7" give "boy-7"; booksByRank splits this back into the two
                        // parts.
                        Catalog2("$id-${it.key}", it.title, "rank_type")
                    }
                    emit(Catalog2("rank_type", name, children = categories))
                }
            }
        }
    }

    override fun books(page: Int, category: Any?, query: Query?): Flow<Book2> {
        // The Tab itself is required because the catalogs the user selected are carried on it.
        val theme = category as? Tab ?: throw NSource.Exception.instance.paramsMissing
        val catalogs = theme.catalog ?: emptyList()
        return when (theme.id) {
            "1" -> {
                booksByTypes(page, catalogs, "1")
            }
            "2" -> {
                booksByTypes(page, catalogs, "2")
            }
            "3" -> {
                // Only the last selected catalog decides which ranking is fetched.
                val lastCatalog = catalogs.lastOrNull()
                booksByRank(page, lastCatalog, query = query)
            }
            else -> throw NSource.Exception.instance.notSupported
        }
    }

    private fun booksByRank(page: Int, category: Catalog2?, query: Query?) = flow {
        category ?: return@flow
        val ids = category.id.split("-")
        val url = Xmks.buildRankDataUrl(page, ids[0], ids[1])
        val response = httpSend(url, null)
        val data = Gson().fromJson(response, RankResponse::class.java)
        val results = data?.result ?: return@flow
        for (r in results) {
            emit(r.toNovel())
        }
    }

    private fun booksByTypes(
        page: Int,
        types: List<Catalog2>,
        sort: String,
    ) = flow {
        val args = mutableMapOf<String, String>()
        for (c in types) {
            // Options with an empty id are left out, so the url carries only the filters that were
            // actually chosen.
            if (c.id.isEmpty()) continue
            // If two catalogs share a type, put keeps the later one.
            args.put(c.type, c.id)
        }
        // The theme id "1" or "2" is passed as the sort argument.
        val url = Xmks.buildBookListUrl(sort, page, args)
        val response = httpSend(url, null)
        val data = Gson().fromJson(response,BookListResponse::class.java) ?: return@flow
        val result = data.result ?: return@flow
        val books = result.books ?: return@flow
        for (b in books) {
            emit(b.toNovel())
        }
    }

    override fun search(page: Int, name: String, author: String?, query: Query?) = flow {
        // The author is converted too, because it is compared against author_name in Simplified
        // form.
        val auth = author?.toSimplifiedChinese()
        val simplified = name.toSimplifiedChinese()
        val url = Xmks.buildSearchUrl(page, simplified)
        val response = httpSend(url, null)
        val books = mutableListOf<Book2>()
        val apiResponse = Gson().fromJson(response, SearchResponse::class.java)
        apiResponse?.let {
            val result = it.result ?: return@let
            // Guessed matches are added before regular results, and both pass through the same
            // exact author check when an author is given.
            val guessedBooks = result.guess
            if (guessedBooks!=null) {
                for (gb in guessedBooks) {
                    if (auth.isNullOrEmpty() || gb.author_name == auth) {
                        books.add(gb.toNovel())
                    }
                }
            }
            val returnedBooks = result.books
            if (returnedBooks!=null) {
                for (rb in returnedBooks) {
                    if (auth.isNullOrEmpty() || rb.author_name == auth) {
                        books.add(rb.toNovel())
                    }
                }
            }
        }
        // Emits one list, empty if the reply failed, whereas the other methods emit nothing on
        // failure.
        emit(books)
    }

    override fun chapters(np: Book2?, page: Int, query: Query?) = flow {
        np ?: return@flow
        val bookUrl = np.url ?: return@flow
        var currentPage = 1
        var pages = 0
        var chapterCount = 0
        val chapterList = mutableListOf<Chapter>()
        // at most 100 requests; the page only advances after a parsed response
        for (i in 1..100) {
            val url = Xmks.buildChapterListUrl(currentPage, bookUrl)
            val response = httpSend(url, null)
            val pageData = Gson().fromJson(response, ChapterListResponse::class.java)
            pageData?.let {
                val result = it.result ?: return@let
                // A failed reply leaves currentPage unchanged, so the next pass requests the same
                // page again.
                currentPage++
                if (pages < 1) {
                    // The total page count is taken from the first parsed page only.
                    pages = result.pageinfo.pagenum
                }
                for (c in result.pageList) {
                    val chapter = c.toChapter(bookUrl)
                    // Sort numbers run from 0 across all pages in the order received, so page 2
                    // continues numbering after the last chapter of page 1.
                    chapter.sort = chapterCount
                    chapterList.add(chapter)
                    chapterCount++
                }
            }
            // With pagenum 3, pages 1, 2 and 3 are fetched; currentPage then becomes 4, which is
            // greater than 3, so the loop stops. While the first reply keeps failing, currentPage
            // stays 1 and the loop goes on.
            if (currentPage > 1 && currentPage > pages) break
        }
        emit(chapterList)
    }

    override fun text(chapter: Chapter?, query: Query?) = flow {
        val url = chapter?.url ?: return@flow
        // The part kept still has its leading slash, so a url ending "/123" appends "/123" to
        // fileSignUrl.
        val hint = url.substring(url.lastIndexOf("/"))
        val pageUrl = "$fileSignUrl$hint"
        val data = downloadBytes(pageUrl) ?: return@flow
        // the chapter text is delivered as a zip archive
        val input = ByteArrayInputStream(data)
        val zipStream = ZipInputStream(input)
        val body = StringBuilder()
        try {
            var zipEntry: ZipEntry? = zipStream.getNextEntry()

            while (zipEntry != null) {
                // Every entry in the archive is decoded as UTF-8 and appended in archive order.
                body.append(String(zipStream.readBytes(), Charsets.UTF_8))
                zipStream.closeEntry()
                zipEntry = zipStream.getNextEntry()
            }
            zipStream.close()
        } catch (e: Exception) {
            e.printStackTrace()
            // A broken archive gives no text rather than a part of it.
            return@flow
        }
        emit(ChapterText(brief = body.toString().toTraditionalChinese()))
    }

    override fun feature(page: Int, query: Query?) = flow {
        // Later pages map straight to card index page + 2, so page 2 asks for card 4, just after
        // the three indexes that page 1 may read.
        if (page != 1) {
            val data = homeCards(page + 2) ?: return@flow
            for (x in data) emit(x)
            return@flow
        }
        // Page 1 begins with the theme sections and then tries card indexes 1 to 3.
        for (x in homeThemefeature()) emit(x)
        var i = 1
        val sz = 3
        var cards: List<FeatureSection>? = null
        // Stops at the first index that returns a list; i keeps that index, or reaches 4 if all
        // three fail, in which case nothing more is emitted.
        while(i <= sz) {
            cards = homeCards(i)
            if (cards != null) {
                break
            }
            i++
        }
        var sections = cards ?: return@flow
        // After emitting, moves on to the next index that returns a list. Example: card 1 fails
        // and card 2 succeeds, so card 2 is emitted; then i becomes 3, card 3 returns null, and
        // the loop ends.
        while (true) {
            for (x in sections) { emit(x) }
            if (i != sz) {
                while (i < sz) {
                    i++
                    cards = homeCards(i)
                    if (cards!=null) break
                }
                sections = cards ?: break
            } else break
        }
    }

    private val fileSignUrl = "http://dl.platform.zongheng.com/download/file_sign"
    /**
     * Sends the request through client2 with XNet's cache control, and returns the body bytes only
     * for a successful status, otherwise null.
     */
    private fun downloadBytes(url: String): ByteArray? {
        val request = Request.Builder().cacheControl(XNet.cacheControl()).url(url).build()
        val response = client2.newCall(request).execute()
        if (response.isSuccessful) {
            val body = response.body ?: return null
            return body.bytes()
        }
        response.close()
        return null
    }

    private suspend fun homeThemefeature(): List<FeatureSection> {
        // Reuses themes and catalog so the home sections match the browse tabs; the tab with id 2
        // is skipped.
        val list = themes(1).toList()
        return list.map {
            if (it.id == "2") return@map null
            // Changes are made on a copy, so the Tab emitted by themes is left as it was.
            val tab = it.copy()
            tab.source = 5L
            val catalogs = catalog(1, tab).toList()
            if (tab.id == "1") {
                tab.title = "小說"
                // The list tab takes category from the second group that catalog emits; the
                // ranking tab takes the first group's category as a catalog list.
                tab.catalog = catalogs.get(1).category
            } else if (tab.id == "3") {
                tab.catalog = catalogs.first().category?.toCatalogList()
            }
            FeatureSection(CTitle = "特色" + tab.title, source = tab)
        }.filterNotNull()
    }

    /**
     * Returns null for cards flagged isPub and for any body that fails to parse, so one bad card
     * does not drop the others.
     */
    fun parseCard(body: String): FeatureSection? {
        try {
            val cardBody = Gson().fromJson(body, CardBody::class.java) ?: return null
            if (cardBody.isPub) return null
            val items = cardBody.data.map { it.toNovel() }
            return FeatureSection(CTitle = cardBody.title, data = items)
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * Returns null only when the reply has no cards. A reply whose cards all fail to parse gives
     * an empty list instead, and feature treats that as a usable index.
     */
    private fun homeCards(index: Int): List<FeatureSection>? {
        val url = Xmks.buildCardUrl(index)
        val response = httpSend(url, null)
        val apiResponse = Gson().fromJson(response, CardResponse::class.java)
        val data = apiResponse?.result?.cards ?: return null
        return data.map {
            parseCard(it.body)
        }.filterNotNull()
    }
}
