/*
 * Each Parser call becomes a QuRequest that get sends to up to four hosts in turn. The first
 * reply, parsed by Gson, is mapped into Book2, Chapter or ChapterText, with its text passed
 * through convert. When the input lacks an id or every host fails, the flow completes without
 * emitting. chapters writes each chapter url as "bookId/chapterId" and text splits it back into
 * those two ids, so both must keep that shape.
 */
package com.dalnovan.jiaston

import com.dalnovan.Parser
import com.dalnovan.jiaston.QuRequest.ZTYPE
import com.google.gson.Gson
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import okhttp3.Headers.Companion.toHeaders
import okhttp3.Request
import org.fennorel.atomic.m.QUData
import org.fennorel.xcore.convert
import unnamed.Book2
import unnamed.Catalog2
import unnamed.Chapter
import unnamed.ChapterText
import unnamed.Options
import unnamed.Tab

/**
 * Source 2: the Qu API (QuRequest) for category lists, search, details, chapter lists and text.
 * Chapter urls are "bookId/chapterId".
 */
class AppQu : Parser() {
    override val name = "趣書閣"

    /**
     * The first of each pair is the category id sent in the CATLOG request; the second is the
     * title shown.
     */
    private val categories = listOf("1" to "玄幻", "2" to "科幻", "3" to "都市", "4" to "武俠", "5" to "言情")

    /** The reply of the first host that answers, parsed; each failure moves QuRequest to its next host. */
    private fun <T> get(q: QuRequest, type: Class<T>): T? {
        // Each attempt calls rotateHost with its number, 0 to 3, before building the url. An
        // exception or a null reply moves on to the next number.
        for (i in 0 until 4) {
            q.rotateHost(i)
            val text = try {
                execute2(Request.Builder().url(q.buildUrl()).headers(QuRequest.headers.toHeaders()).build())
            } catch (e: Exception) {
                null
            } ?: continue
            // Only the fetch is guarded, so a reply that is not valid JSON throws out of the flow
            // instead of trying the next host.
            return Gson().fromJson(text, type)
        }
        // All four attempts failed. Callers then emit nothing, except fullBook, which emits the
        // book it was given.
        return null
    }

    /**
     * The id is turned into a string once and serves as id, resid and sourceId, so fullBook and
     * chapters can read it back from resid.
     */
    private fun book(id: Any, name: String, author: String, img: String, desc: String, cat: String) =
        Book2(id = "$id", name = name.convert(), author = author.convert(), cover = img, intro = desc.convert(),
            tags = cat.convert(), source = 2, resid = "$id", sourceId = "$id")

    /** The built-in categories, each listed by its "hot" order. */
    override fun catalog(index: Int, tab: Tab?, options: Options?) = flow {
        categories.forEach { (id, title) -> emit(Catalog2(id, title, "hot")) }
    }

    /** Page [index] of the category chosen in the tab (or given as a Catalog2). */
    override fun books(index: Int, data: Any?, options: Options?) = flow {
        // A Tab gives its first catalog, and a bare Catalog2 is used as it is. Anything else ends
        // the flow with nothing emitted.
        val cat = (data as? Tab)?.catalog?.firstOrNull() ?: data as? Catalog2 ?: return@flow
        // An empty type falls back to "hot", and the page goes as text: index 3 sends "3".
        val r = get(QuRequest(ZTYPE.CATLOG, cat.id, cat.type.ifEmpty { "hot" }, "$index"), QUData.RCatalogs::class.java)
        r?.data?.BookList?.forEach { emit(book(it.Id, it.Name, it.Author, it.Img, it.Desc, it.CName)) }
    }

    /** By name, or by author when no name is given. */
    override fun search(index: Int, keyword: String, author: String?, options: Options?) = flow {
        val key = keyword.ifEmpty { author ?: "" }
        val r = get(QuRequest(ZTYPE.SEARCH, key, "$index"), QUData.RSearch::class.java) ?: return@flow
        // books emits one Book2 per item, but search emits the whole page as a single list.
        emit(r.data.map { book(it.Id, it.Name, it.Author, it.Img, it.Desc, it.CName).apply { newestChapter = it.LastChapter } })
    }

    override fun fullBook(novel: Book2?, options: Options?): Flow<Book2?> = flow {
        val id = novel?.resid?.ifEmpty { null } ?: return@flow
        val d = get(QuRequest(ZTYPE.DETAIL, id), QUData.RDetail::class.java)?.data ?: return@flow emit(novel)
        emit(book(d.Id, d.Name, d.Author, d.Img, d.Desc, d.CName).apply { newestChapter = d.LastChapter.convert() })
    }

    /** The volumes' chapters as one list. */
    override fun chapters(novel: Book2?, index: Int, options: Options?) = flow {
        val id = novel?.resid?.ifEmpty { null } ?: return@flow
        val r = get(QuRequest(ZTYPE.CHAPTERS, id), QUData.RChapters::class.java) ?: return@flow
        // Volumes are flattened in order and numbered from 0 across all of them. Two volumes of 3
        // and 2 chapters give indexes 0 to 4, and a chapter with id 9 in book 7 gets the url
        // "7/9".
        emit(r.data.list.flatMap { it.list }.mapIndexed { i, c -> Chapter("${c.id}", i, c.name.convert(), "$id/${c.id}", sort = i) })
    }

    override fun text(chapter: Chapter?, options: Options?) = flow {
        // A url without exactly one slash ends the flow with nothing emitted.
        val ids = chapter?.url?.split("/")?.takeIf { it.size == 2 } ?: return@flow
        val r = get(QuRequest(ZTYPE.TEXT, ids[0], ids[1]), QUData.RText::class.java) ?: return@flow
        emit(ChapterText(content = r.data.content.convert()))
    }
}
