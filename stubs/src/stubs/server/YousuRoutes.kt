// Stands for 優書網 (source 4): its API and its web pages, in simplified Chinese.
package stubs.server

import unnamed.Strings.zhcn

object YousuRoutes {
    private const val API = "api.yousuu.com"
    /** The status filter's values 0, 1, 2 and the lower bounds of the countWord filter's values 0..5. */
    private val statuses = listOf("連載", "完結", "太監")
    private val words = listOf(0, 100000, 300000, 600000, 1000000, 3000000, Int.MAX_VALUE)

    private fun category(b: Data.Book) = Data.categories.firstOrNull { it.id == b.category }?.let { zhcn(it.name) }
    private fun book(b: Data.Book) = mapOf("bookId" to b.id, "title" to zhcn(b.name), "author" to zhcn(b.author),
        "introduction" to zhcn(b.intro), "tags" to listOfNotNull(category(b)))
    private fun books(ids: List<String>) = ids.mapNotNull(Data::book).map(::book)
    private fun data(d: Any?) = json(mapOf("data" to d))
    private fun Call.page() = params["page"]?.toIntOrNull() ?: 1

    val routes = listOf(
        Route(API, "/api/bookStore") {
            data(Data.categories.mapIndexed { i, c -> mapOf("orderNum" to i, "classId" to c.id.toInt(), "className" to zhcn(c.name)) })
        },
        Route(API, "/api/bookStore/books") { c ->
            val p = c.params
            val list = Data.books.filter { b ->
                (p["classId"] == null || p["classId"] == b.category) && (p["tag"] == null || p["tag"] == category(b)) &&
                    (p["status"] == null || statuses.getOrNull(p["status"]!!.toInt()) == b.status) &&
                    (p["countWord"] == null || p["countWord"]!!.toInt().let { b.words >= words[it] && b.words < words[it + 1] })
            }
            data(mapOf("books" to Data.page(list, c.page(), 20).map(::book)))
        },
        Route(API, "/api/booklists") { c ->
            val lists = if (c.params["screen"] == "latest") Data.booklists.reversed() else Data.booklists
            data(mapOf("booklists" to Data.page(lists, c.page(), 20).map { mapOf("booklistId" to it.id, "title" to zhcn(it.name), "introduction" to "${it.books.size}") }))
        },
        Route(API, "/api/booklist/*") { c ->
            val list = Data.booklists.firstOrNull { it.id == c.path.substringAfterLast("/") }
            data(list?.let { mapOf("books" to books(Data.page(it.books, c.page(), 20))) })
        },
        Route(API, "/api/search") { c ->
            val key = c.params["value"].orEmpty()
            val found = Data.books.filter { key in zhcn(if (c.params["type"] == "author") it.author else it.name) }
            data(mapOf("books" to Data.page(found, c.page(), 20).map(::book)))
        },
        // The home boards: hot and recommended are the ranks; the week boards split by 500,000 words.
        Route(API, "/api/home/*") { c ->
            data(when (c.path.substringAfterLast("/")) {
                "hotJumpBoard" -> books(Data.ranks[0].books)
                "recomBook" -> books(Data.ranks[1].books)
                "weekJumpBoard" -> Data.books.filter { (it.words >= 500000) == (c.params["countWord"] == "1") }.map(::book)
                "readBoard" -> Data.books.sortedByDescending { it.words }.map(::book)
                "new" -> Data.books.reversed().map(::book)
                "channelBooks" -> mapOf("books" to Data.books.map(::book))
                else -> null
            })
        },
        // A book list's page carries its description in its page data.
        Route("yousuu.com", "/booklist/*") { c ->
            val list = Data.booklists.firstOrNull { it.id == c.path.substringAfterLast("/") }
                ?: return@Route Reply(404, "no list".toByteArray(), "text/html")
            val content = zhcn(list.name + "：" + list.books.mapNotNull { Data.book(it)?.name }.joinToString("、"))
            Reply(200, "<script>window.__NUXT__={booklist:{content:\"$content\"}}</script>".toByteArray(), "text/html; charset=utf-8")
        },
    )
}
