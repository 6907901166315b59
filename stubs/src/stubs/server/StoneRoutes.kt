// Stands for the stone store's servers (source 1, AppStone): its API, taken as the encrypted form
// at /api/apiClient/index/ or as plain JSON at the express server /express/sto (with its env
// settings), and its chapter texts (download files and the getchapter routes). Answers are
// computed from Data and read and written with the client's own classes: Header's cipher and
// signature, decodeText, and the store's answer classes.
package stubs.server

import android.util.Base64
import com.dalnovan.stone.m.BookItem
import com.dalnovan.stone.m.BookList
import com.dalnovan.stone.m.BookListInfo
import com.dalnovan.stone.m.ClassGroup
import com.dalnovan.stone.m.ClassItem
import com.dalnovan.stone.m.RankType
import com.dalnovan.stone.m.RelatedData
import com.google.gson.Gson
import org.fennorel.atomic.Header
import org.fennorel.atomic.decodeText
import org.fennorel.atomic.m.STCHPDataWarp
import org.fennorel.atomic.m.STChapter
import org.fennorel.atomic.m.STChapterText
import org.fennorel.atomic.m.STChapterTextData
import org.fennorel.atomic.m.STData
import org.fennorel.atomic.m.STInstallResponse
import org.fennorel.atomic.m.STParam
import org.fennorel.atomic.m.STResponse
import org.fennorel.atomic.m.STDataWarp
import org.fennorel.atomic.m.STSourceDetail
import org.fennorel.cm.m.toMd5
import org.fennorel.xcore.toSimplifiedChinese
import org.json.JSONObject

object StoneRoutes {
    private const val HOST = "app.stoneread.com"
    private val notFound = Reply(404, "no such chapter".toByteArray(), "text/plain")

    val routes = listOf(
        Route(HOST, "/api/apiClient/index/") { call ->
            unseal(call.body)?.let { json(answer(it)) } ?: Reply(403, "bad signature".toByteArray(), "text/plain")
        },
        Route(HOST, "/express/sto") { call ->
            if (call.params["act"] == "getchapter") chapter(call.params["bid"], call.params["id"], call.params["sid"])
            else json(answer(params(call.body)))
        },
        Route(HOST, "/express/sto/env") { json(STInstallResponse(listOf(STParam("url", "https://${it.host}")))) },
        Route(HOST, "/bookapi/getchapter") { chapter(it.params["bid"], it.params["id"], null) },
        // {downloadPath}{last two of bid}/{bid}/{sid}/{bid}_{sid}_{sort}.txt: the text alone, encrypted.
        Route("read-novel-chapter.ndysteel.cn", "/saveNovelTxt/*") { call ->
            val (bid, _, sort) = call.path.substringAfterLast("/").removeSuffix(".txt").split("_")
            val c = Data.book(bid)?.chapters?.getOrNull((sort.toIntOrNull() ?: 0) - 1)
            if (c == null) notFound else Reply(200, seal(text(c)).toByteArray(), "text/plain")
        },
    )

    private class Answer(val data: Any?)

    private fun params(json: String) =
        (Gson().fromJson(json, Map::class.java) as Map<*, *>).entries.associate { "${it.key}" to "${it.value}" }

    /** The params of the form Header.buildQueryString writes, or null when its verify does not match. */
    private fun unseal(form: String): Map<String, String>? {
        val env = JSONObject(String(Base64.decode(form.substringAfter("data=").substringBefore("&"), Base64.NO_WRAP)))
        val enc = env.getString("encrypt_data")
        if (env.getString("verify") != "${Header.APP_KEY2.toMd5()}${Header.KEY2}$enc".toMd5()) return null
        return params(decodeText(enc)!!)
    }

    private fun seal(text: String) = Header().encryptData(text)!!

    private fun text(c: Data.Chapter) = "${c.title}\n\n${c.text}"

    private fun chapter(bid: String?, id: String?, sid: String?): Reply {
        val b = Data.book(bid) ?: return notFound
        val i = b.chapters.indexOfFirst { it.id == id }
        if (i < 0) return notFound
        val c = b.chapters[i]
        return json(STChapterText(1, STChapterTextData(c.id, b.id, sid ?: "", "${i + 1}", "", "", c.title,
            "${c.text.length}", "0", seal(text(c)))))
    }

    private fun simple(s: String?) = toSimplifiedChinese(s)

    private fun ids(ids: List<String>?) = ids.orEmpty().mapNotNull { Data.book(it) }

    private fun solrBook(b: Data.Book) = STData(b.id, b.name, b.author, "http://img.stoneread.com/cover/${b.id}.jpg", b.intro,
        "${b.updated}", Data.categories.firstOrNull { it.id == b.category }?.name)

    private fun solr(books: List<Data.Book>, page: Int, limit: Int) = STResponse(STDataWarp(Data.page(books, page, limit).map(::solrBook)))

    private fun bookList(s: Data.Shelf) = BookItem(s.id, s.name, desc(s), "http://img.stoneread.com/list/${s.id}.jpg")

    private fun desc(s: Data.Shelf) = ids(s.books).joinToString("、") { "《${it.name}》" }

    private fun stChapter(b: Data.Book, sid: String, i: Int) = b.chapters[i].let {
        STChapter(it.id, b.id, sid, "${i + 1}", "", "", it.title, "${it.text.length}", "0")
    }

    private fun classes() = Data.categories.map { ClassItem(it.name, it.id) }

    /** The answer to one module of the store API, from its params. */
    private fun answer(p: Map<String, String>): Any {
        val page = p["page"]?.toIntOrNull() ?: 1
        val limit = p["pagelimit"]?.toIntOrNull() ?: 10
        val book = Data.book(p["bookid"])
        val cid = p["cid"].orEmpty()
        return when (p["module"]) {
            "novel_search_solr" -> solr(Data.books.filter {
                simple(p["keyword"]) in simple(if (p["type"] == "author") it.author else it.name)
            }, page, limit)
            "novel_search_solr_tag" -> solr(Data.books.filter {
                (cid.isEmpty() || it.category == cid) && (p["state"] != "2" || it.status == "完結")
            }.let { if (p["orderby"] == "heats") it.sortedByDescending { b -> b.words } else it }, page, limit)
            "getRankList" -> solr(ids(Data.ranks.firstOrNull { it.id == p["rid"] }?.books), page, limit)
            "getNovelById" -> Answer(book?.let(::solrBook))
            "getNovelClass" -> Answer(classes())
            "booklist_class" -> Answer(listOf(ClassGroup("分類", classes())))
            "booklist_get" -> Answer(Data.page(Data.booklists.filter { s ->
                cid.isEmpty() || ids(s.books).any { it.category == cid }
            }.map(::bookList), page, limit))
            "booklist_contentlist" -> Answer(Data.booklists.firstOrNull { it.id == p["listid"] }?.let {
                BookList(Data.page(ids(it.books), page, limit).map(::solrBook), BookListInfo(it.name, desc(it)))
            })
            "booklist_bybookid" -> Answer(Data.page(Data.booklists.filter { p["bookid"] in it.books }.map(::bookList), page, limit))
            "getNovelSourceList" -> Answer(book?.let { b ->
                Data.sites.map { STSourceDetail(it.id, it.name, "${b.chapters.size}", null, stChapter(b, it.id, b.chapters.size - 1)) }
            })
            "maxCountSource" -> Answer(book?.let { Data.sites.firstOrNull()?.id })
            "getNovelChapterList" -> Answer(book?.let { b ->
                STCHPDataWarp("${b.chapters.size}", b.chapters.indices.map { stChapter(b, p["sourceid"].orEmpty(), it) })
            })
            "rankingtype" -> Answer(listOf(RankType("排行榜", "", Data.ranks.map { RankType(it.name, it.id) })))
            "related" -> Answer(RelatedData(book?.let { b ->
                Data.books.filter { it != b && (it.category == b.category || it.author == b.author) }.take(p["limit"]?.toIntOrNull() ?: 10).map(::solrBook)
            }))
            else -> Answer(null)
        }
    }
}
