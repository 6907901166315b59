// Stands for the 小說屋 servers (source 5): its book API, its chapter-list API and its text download
// host, which sends each chapter zipped. They speak simplified Chinese.
package stubs.server

import com.google.gson.Gson
import java.io.ByteArrayOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import unnamed.Strings.zhcn

object XmaoRoutes {
    private const val API = "anduril.xmkanshu.com"
    /** The book states by their bookstatus value (1, 2). */
    private val statuses = listOf("連載", "完結")

    private fun book(b: Data.Book) = mapOf("book_id" to b.id, "book_name" to zhcn(b.name), "author_name" to zhcn(b.author), "intro" to zhcn(b.intro))
    private fun books(ids: List<String>) = ids.mapNotNull(Data::book).map(::book)
    private fun node(value: String, name: String, key: String) = mapOf("value" to value, "name" to zhcn(name), "key" to key)
    private fun result(r: Any?) = json(mapOf("result" to r))
    private fun Call.int(key: String, def: Int) = params[key]?.toIntOrNull() ?: def

    val routes = listOf(
        Route(API, "/category/conditionlist") {
            result(mapOf("filters" to linkedMapOf(
                "bookstatus" to listOf(node("", "全部", "bookstatus")) + statuses.mapIndexed { i, s -> node("${i + 1}", s, "bookstatus") },
                "category" to listOf(node("", "全部", "category")) + Data.categories.map { node(it.id, it.name, "category") }),
                "rank" to listOf(node("new", "最新", "rank"), node("words", "字數", "rank"))))
        },
        Route(API, "/category/getbooklist") { c ->
            val status = c.params["bookstatus"]?.toIntOrNull()?.let { statuses.getOrNull(it - 1) }
            val list = Data.books.filter { b -> c.params["category"].let { it == null || it == b.category } && (status == null || status == b.status) }
            val sorted = if (c.params["rank"] == "words") list.sortedByDescending { it.words } else list.reversed()
            result(mapOf("books" to Data.page(sorted, c.int("pageid", 1), c.int("pagesize", 20)).map(::book)))
        },
        Route(API, "/v1/rank/get_rank_category") {
            result(mapOf("data" to listOf("boy" to "男生", "girl" to "女生", "pub" to "出版").map { (key, title) ->
                mapOf("master_key" to key, "title" to title, "condition" to Data.ranks.map { mapOf("key" to it.id, "title" to zhcn(it.name)) })
            }))
        },
        Route(API, "/v1/rank/get_rank_data") { c ->
            val rank = Data.ranks.firstOrNull { it.id == c.params["rank_type"] }
            result(rank?.let { books(Data.page(it.books, c.int("page_id", 1), c.int("page_size", 50))) })
        },
        Route(API, "/v4/search/get_result") { c ->
            val key = c.params["keyword"].orEmpty()
            val (guess, others) = Data.books.filter { key in zhcn(it.name) || key in zhcn(it.author) }.partition { zhcn(it.name) == key }
            val page = c.int("page_number", 1)
            result(mapOf("guess" to guess.takeIf { page == 1 }?.map(::book), "books" to Data.page(others, page, c.int("page_size", 20)).map(::book)))
        },
        // Card page n (pageindex 20 * (n - 1)) holds two shelves, ranks first, then book lists.
        Route(API, "/v4/page/card") { c ->
            val shelves = Data.page(Data.ranks + Data.booklists, c.int("pageindex", 0) / 20 + 1, 2)
            result(mapOf("cards" to shelves.map {
                mapOf("body" to Gson().toJson(mapOf("isPub" to false, "title" to zhcn(it.name), "data" to books(it.books))))
            }.ifEmpty { null }))
        },
        Route("lakeshire.platform.zongheng.com", "/v1/91book/get_book_chapter_list") { c ->
            val b = Data.book(c.params["bookid"]) ?: return@Route result(null)
            val size = c.int("pagesize", 400)
            result(mapOf("pageinfo" to mapOf("pagenum" to (b.chapters.size + size - 1) / size),
                "pageList" to Data.page(b.chapters, c.int("page", 1), size).map {
                    mapOf("chapter_id" to it.id, "chapter_name" to zhcn(it.title), "file_sign" to "${b.id}_${it.id}")
                }))
        },
        // The file sign is "<book>_<chapter>"; the text comes as the one entry of a zip.
        Route("dl.platform.zongheng.com", "/download/file_sign/*") { c ->
            val ids = c.path.substringAfterLast("/").split("_")
            val chapter = Data.book(ids[0])?.chapters?.firstOrNull { it.id == ids.getOrNull(1) }
                ?: return@Route Reply(404, "no file".toByteArray(), "text/plain")
            val out = ByteArrayOutputStream()
            ZipOutputStream(out).use { it.putNextEntry(ZipEntry("${ids[1]}.txt")); it.write(zhcn(chapter.text).toByteArray()) }
            Reply(200, out.toByteArray(), "application/zip")
        },
    )
}
