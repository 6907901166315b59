// Stands for 神書網 (source 7): its book-list API, which takes JSON posts.
package stubs.server

import com.google.gson.Gson

object SushenRoutes {
    private const val API = "api.shushen.vip"

    private fun query(c: Call): Map<*, *> = Gson().fromJson(c.body, Map::class.java) ?: emptyMap<String, Any>()
    private fun Map<*, *>.int(key: String) = (this[key] as? Number)?.toInt()
    private fun words(list: Data.Shelf) = list.books.sumOf { Data.book(it)?.words ?: 0 }

    val routes = listOf(
        // typeid filters by a category (another value means all); type 2 sorts by words, 3 keeps the list's order.
        Route(API, "/fantuanbbs/booklist/getList") { c ->
            val q = query(c)
            val type = Data.categories.firstOrNull { it.id == "${q.int("typeid")}" }
            val lists = Data.booklists.filter { l -> type == null || l.books.any { Data.book(it)?.category == type.id } }
                .let { if (q.int("type") == 2) it.sortedByDescending(::words) else it }
            json(mapOf("data" to mapOf(
                "typeList" to Data.categories.map { mapOf("typeid" to it.id.toInt(), "typename" to it.name) },
                "booklistList" to Data.page(lists, (q.int("pagenum") ?: 0) + 1, q.int("pagesize") ?: 20)
                    .map { mapOf("booklistid" to it.id, "title" to it.name, "content" to "${it.books.size}") })))
        },
        Route(API, "/fantuanbbs/booklist/detailList") { c ->
            val list = Data.booklists.firstOrNull { it.id == query(c)["booklistid"] }
            json(mapOf("data" to list?.let { l ->
                mapOf("bean" to mapOf("title" to l.name, "content" to "${l.books.size}", "bookListInfos" to l.books.mapNotNull(Data::book)
                    .map { mapOf("bookid" to it.id, "bookname" to it.name, "author" to it.author, "intro" to it.intro) }))
            }))
        },
    )
}
