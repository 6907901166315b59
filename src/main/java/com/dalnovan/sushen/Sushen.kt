/*
 * Adapts a remote book-list service to the Parser interface, offering one theme whose filter
 * options, book pages and list details come from JSON endpoints. loadBooks is the shared path: it
 * builds a query, sends it through request, maps the response to Book2 items and, the first time a
 * type list arrives, fills categories. catalog calls loadBooks(1) while categories is empty, so
 * the category options exist before it emits them. chapters and text return empty flows.
 */
package com.dalnovan.sushen

import com.dalnovan.Parser
import com.dalnovan.toRequestBody
import com.google.gson.Gson
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import okhttp3.Request
import org.fennorel.xcore.toSimplifiedChinese
import unnamed.Book2
import com.dalnovan.sushen.m.BookListDetailResponse
import com.dalnovan.sushen.m.BookListResponse
import unnamed.Catalog2
import unnamed.Chapter
import unnamed.ChapterText
import unnamed.FeatureSection
import unnamed.MediaTypes
import unnamed.ParserContext
import unnamed.Tab

class Sushen : Parser() {

    override val name: String = "神書網"

    override fun catalog(
        page: Int,
        theme: Tab?,
        context: ParserContext
    ): Flow<Catalog2> = flow {
        // A catalog is produced only for theme id "3", the one themes emits. Any other id, a null
        // theme or a null id ends the flow with nothing emitted.
        theme?.id?.let {
            if ("3" != it) {
                return@flow
            }
        } ?: return@flow

        // A child's group type becomes the query key in loadBooks. For example, when a Tab's
        // catalog holds Catalog2("2", "最熱", "type"), the request sends "type" = 2.
        emit(
            Catalog2(
                "type", "排序", children = listOf(
                    Catalog2("2", "最熱", "type"),
                    Catalog2("3", "推薦", "type")
                )
            )
        )
        // 載入分類
        if (categories.isEmpty()) {
            loadBooks(1)
        }
        categories.forEach {
            emit(it)
        }
    }

    /**
     * This list is filled at most once by loadBooks and never cleared, so the categories from the
     * first successful response are reused for the life of this parser.
     */
    private val categories = mutableListOf<Catalog2>()

    // Without a query the url is fetched with GET, otherwise the query is merged
    // into the common parameters and posted as JSON.
    private fun request(
        url: String,
        query: HashMap<String, Any?>?,
    ): String? = Request.Builder()
        .url(url)
        .apply {
            if (query.isNullOrEmpty()) {
                get()
            } else {
                // The query is added last, so its keys replace common keys with the same name. The
                // timestamp is read anew for each request.
                val body = hashMapOf(
                    "app_no" to 23,
                    "channel" to "yunting_lw8686",
                    "interfaceCode" to 12,
                    "packageName" to "com.shss.yunting",
                    "pagesize" to 20,
                    "platform" to 0,
                    "sortid" to 0,
                    "timestamp" to System.currentTimeMillis(),
                    "uuid" to "YOUR_DEVICE_UUID",
                    "versionName" to "1.5.0"
                ) + query

                post(Gson().toJson(body).toRequestBody(MediaTypes.json()))
            }
        }
        .build()
        .execute2()


    private fun loadBooks(
        page: Int,
        type: Tab? = null
    ): List<Book2>? {
        // The page is sent zero-based, so page 1 becomes pagenum 0.
        val query = hashMapOf<String, Any?>(
            "type" to 2,
            "typeid" to 22,
            "booklistTypeid" to 0,
            "booklistid" to 0,
            "getType" to 1,
            "pagenum" to page - 1
        )
        type?.catalog?.forEach {
            // Each entry replaces or adds a key such as "type" or "typeid". Its id must parse as
            // an Int, or toInt throws NumberFormatException.
            query[it.type] = it.id.toInt()
        }

        request(
            "http://api.shushen.vip/fantuanbbs/booklist/getList",
            query
        )?.let {
            Gson().fromJson(it, BookListResponse::class.java)?.data
        }?.let {
            // One "分類" group is added only while categories is empty and the type list is
            // non-empty. If a response has no types, a later call tries again.
            if (categories.isEmpty()) {
                it.typeList?.map { item ->
                    Catalog2(item.typeid.toString(), item.typename.toSimplifiedChinese(), "typeid")
                }?.let { data ->
                    if (data.isNotEmpty()) {
                        categories.add(
                            Catalog2(
                                "typeid", "分類",
                                children = data
                            )
                        )
                    }
                }
            }
            it.booklistList?.map {
                it.toNovel()
            }?.let {
                return it
            }
        }
        // Reached when the request, the parsed data or its booklistList is null.
        return null
    }

    override fun books(page: Int, filter: Any?, context: ParserContext): Flow<Book2> = flow {
        // Filters come only from the Tab emitted by themes, and any other value is rejected.
        if (filter !is Tab) throw Exception("type error")
        loadBooks(page, filter)?.forEach {
            emit(it)
        }
    }

    override fun themes(page: Int, context: ParserContext): Flow<Tab> = flow {
        emit(
            Tab(
                "3", "書單"
            )
        )
    }

    override fun bookListing(
        page: Int,
        novel: Book2,
        context: ParserContext
    ): Flow<FeatureSection?> = flow {
        // Only the first 20 entries are requested, so a page past the first gives nothing.
        if (page > 1) return@flow
        request(
            "http://api.shushen.vip/fantuanbbs/booklist/detailList",
            hashMapOf(
                "booklistid" to novel.resid,
                "page" to hashMapOf(
                    "pageSize" to 20,
                    "pagestart" to 1
                )
            )
        )?.let {
            // Each stage of this chain yields null on a missing body or field. In that case
            // nothing is emitted.
            Gson().fromJson(
                it,
                BookListDetailResponse::class.java
            )
        }?.let {
            it.data?.let {
                it.bean
            }
        }?.let {
            FeatureSection(
                title = it.title.toSimplifiedChinese(),
                content = it.content.toSimplifiedChinese(),
                novels = it.bookListInfos.map {
                    it.toNovel()
                }
            )
        }?.let {
            emit(it)
        }
    }

    /**
     * Emits nothing, so no chapters are available from this parser.
     */
    override fun chapters(
        base: Book2?,
        page: Int,
        context: ParserContext
    ): Flow<MutableList<Chapter>> = flow<MutableList<Chapter>> {

    }

    /**
     * Emits nothing, so no chapter text is produced.
     */
    override fun text(
        chapter: Chapter?,
        context: ParserContext
    ): Flow<ChapterText> = flow<ChapterText> {

    }
}
